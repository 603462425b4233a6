/*
 * Polls the payment result for one order up to three times on a java.util.Timer, handing each
 * query to PayPresent with this task as the callback. A static map keyed by uid and order keeps
 * one live task per key. A second task for the same key cancels its own timer at construction.
 * cancel removes the task from both static registries and may clear the order's entry in
 * PayPresent.processStatus; cancelAllRunningTasks does this for every task.
 */
package com.fenmevel.core.utils;

import android.app.Activity;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.PayPresent;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PayTimerTask extends TimerTask {

    /**
     * 当前所有正在运行的支付查询任务，用于统一取消
     */
    private static final Set<PayTimerTask> RUNNING_TASKS = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by buildTaskKey; holds the single live task for each uid and order pair.
     */
    private static final ConcurrentHashMap<String, PayTimerTask> RUNNING_ORDER_TASKS = new ConcurrentHashMap<>();

    /**
     * 最多查询的次数
     */
    private int count = 3;
    /**
     * 当前查询的次数记录
     */
    private int times = 1;
    /**
     * 当前任务是否仍可继续轮询
     */
    private boolean active = true;
    /**
     * 当前的定时器
     */
    private Timer timer;
    /**
     * 正在等待支付的订单号
     */
    private String payOrder;
    /**
     * 订单归属用户
     */
    private String uid;
    /**
     * 订单归属，避免不同用户使用相同订单时互相覆盖
     */
    private String taskKey;
    /**
     * 为 true 时，取消任务会同时清除该订单的处理标记
     */
    private boolean clearProcessOnCancel;

    public PayTimerTask(Timer timer, String payOrder) {
        this(timer, payOrder, null);
    }

    public PayTimerTask(Timer timer, String payOrder, String uid) {
        this.timer = timer;
        this.payOrder = payOrder;
        this.uid = uid;
        this.taskKey = buildTaskKey(uid, payOrder);
        if (payOrder == null || payOrder.length() == 0) {
            active = false;
            if (timer != null) {
                timer.cancel();
            }
            return;
        }
        // putIfAbsent makes the check and the registration one atomic step. A losing duplicate
        // stays unregistered, and its two-argument remove in cancel cannot evict the winner.
        PayTimerTask existed = RUNNING_ORDER_TASKS.putIfAbsent(taskKey, this);
        if (existed != null) {
            active = false;
            if (timer != null) {
                timer.cancel();
            }
            LogUtil.d("paytimerTask already running:" + payOrder);
            return;
        }
        RUNNING_TASKS.add(this);
    }

    @Override
    public void run() {
        if (!active) {
            cancelTimer();
            return;
        }
        // times starts at 1, so queries run on calls 1 to 3 and the fourth call cancels. A call
        // skipped for lack of a live activity still uses up an attempt.
        if (times <= count) {
            Activity activity = YLManager.getInstance().getActivity();
            if (!YLManager.getInstance().isActivityAlive(activity)) {
                LogUtil.d("paytimerTask skipped: activity invalid");
                times++;
                if (times > count) {
                    cancelTimer();
                }
                return;
            }
            PayPresent present = new PayPresent(activity);
            present.getPayResult(payOrder, this);
            times++;
        } else {
            cancelTimer();
        }
    }

    public void cancelTimer() {
        active = false;
        if (timer != null) {
            timer.cancel();
        }
        // timer.cancel stops the whole Timer, while this.cancel removes the task from the
        // registries.
        this.cancel();
        times = 1;
    }

    @Override
    public boolean cancel() {
        LogUtil.d("cancel paytimerTask");
        if (payOrder != null) {
            RUNNING_ORDER_TASKS.remove(taskKey, this);
            // The processing mark is kept while another task still owns the key, unless
            // finishOrder or cancelAllRunningTasks asked for it to be cleared.
            if (clearProcessOnCancel || !RUNNING_ORDER_TASKS.containsKey(taskKey)) {
                PayPresent.processStatus.remove(taskKey);
            }
        }
        RUNNING_TASKS.remove(this);
        return super.cancel();
    }

    public boolean isActive() {
        return active;
    }

    public void finishOrder() {
        YLSharePreferences.removePayOrder(Utils.getContext(), uid, payOrder);
        clearProcessOnCancel = true;
    }

    public static void cancelAllRunningTasks() {
        // Iterates over a snapshot because each cancel removes the task from RUNNING_TASKS.
        for (PayTimerTask task : RUNNING_TASKS.toArray(new PayTimerTask[0])) {
            if (task != null) {
                task.clearProcessOnCancel = true;
                task.cancelTimer();
            }
        }
        PayPresent.processStatus.clear();
        RUNNING_TASKS.clear();
        RUNNING_ORDER_TASKS.clear();
    }

    public String getProcessKey() {
        return taskKey;
    }

    public String getPayOrder() {
        return payOrder;
    }

    /**
     * A null uid becomes empty: uid u1 with order A9 gives u1_A9, and a null uid gives _A9.
     */
    private static String buildTaskKey(String uid, String payOrder) {
        String safeUid = uid == null ? "" : uid;
        return safeUid + "_" + payOrder;
    }
}
