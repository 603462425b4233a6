/*
 * Sends a periodic heartbeat for the logged-in account and forces a local logout when the server
 * stops allowing play. start records uid, token, the login session version and an enter time,
 * sends one heartbeat at once, then schedules one every two minutes on a single background thread.
 * stop clears all of that state. Each heartbeat copies the state under the lock, sends it outside
 * the lock, and its callback acts only if that same session is still current. A refusal stops the
 * heartbeat and, on the main thread, shows a five-second countdown dialog that ends in logout.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.HeartBeatBean;
import com.fenmevel.core.network.callback.RequestCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeartBeatManager {

    /**
     * Interval between scheduled heartbeats; the first scheduled one also waits this long because
     * start sends one immediately.
     */
    private static final long PERIOD_MINUTES = 2L;

    /**
     * Shown when the server response carries no tip text of its own.
     */
    private static final String DEFAULT_FORCE_OFFLINE_TIPS = "您的游戏时间已达上限，请稍后再试";

    private static final String CONFIRM_TEXT = "确定";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile HeartBeatManager instance;

    /**
     * Dialog and logout work is posted here because ticks run on the scheduler thread and dialogs
     * need the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created by each accepted start and shut down and nulled by stop, so at most one schedule
     * exists at a time.
     */
    private ScheduledExecutorService scheduler;
    /**
     * 当前登录用户 uid
     */
    private String uid;
    /**
     * 当前登录用户 token
     */
    private String token;
    /**
     * 当前是否运行中
     */
    private volatile boolean running;
    /**
     * 心跳请求中携带的进入游戏时间戳
     */
    private long enterTime;
    /**
     * 启动心跳时绑定的登录会话版本号，用于拦截登出后的过期回调
     */
    private long loginSessionVersion;

    private HeartBeatManager() {

    }

    public static HeartBeatManager getInstance() {
        if (instance == null) {
            synchronized (HeartBeatManager.class) {
                if (instance == null) {
                    instance = new HeartBeatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Empty uid or token is ignored. A repeat call with the same uid and token while running does
     * nothing. A different account stops the old schedule first, so that schedule's pending
     * callbacks fail isCurrentSession.
     */
    public synchronized void start(String uid, String token) {
        if (isEmpty(uid) || isEmpty(token)) {
            LogUtil.d("heartbeat start ignored: uid or token is empty");
            return;
        }

        if (running) {
            if (equals(this.uid, uid) && equals(this.token, token)) {
                LogUtil.d("heartbeat already running, ignore start");
                return;
            }
            LogUtil.d("heartbeat account changed, restart");
            stop();
        }

        this.uid = uid;
        this.token = token;
        // Binds this run to the current login session; callbacks compare against it so a response
        // arriving after logout or relogin is dropped.
        this.loginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
        this.enterTime = System.currentTimeMillis();
        this.running = true;
        LogUtil.d("heartbeat start accepted, uid=" + uid
                + ", session=" + loginSessionVersion
                + ", enterTime=" + enterTime);
        // The first heartbeat is sent right away on the caller's thread, before the schedule
        // exists; the scheduled ones begin two minutes later.
        tick();

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Fixed rate on a single thread: runs never overlap, and a late run is followed by the
        // next one as soon as it ends rather than drifting.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, PERIOD_MINUTES, PERIOD_MINUTES, TimeUnit.MINUTES);
        LogUtil.d("heartbeat started, enterTime=" + enterTime);
    }

    /**
     * Resets the enter time to now so later heartbeats carry the game-entry moment; ignored when
     * no heartbeat is running.
     */
    public synchronized void markEnterGame() {
        if (!running) {
            return;
        }
        enterTime = System.currentTimeMillis();
        LogUtil.d("heartbeat enterTime updated by enter game event:" + enterTime);
    }

    /**
     * Used for a plain stop, before an account restart, and on forced offline. shutdownNow stops
     * further ticks. Clearing the fields makes a tick that has not yet copied them return early,
     * and makes any pending callback fail isCurrentSession.
     */
    public synchronized void stop() {
        running = false;
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        uid = null;
        token = null;
        loginSessionVersion = 0L;
        enterTime = 0L;
        LogUtil.d("heartbeat stopped");
    }

    /**
     * Fields are copied under the lock so the network call runs without holding it; the copies
     * later tell whether the response still belongs to the current session.
     */
    private void tick() {
        final String heartbeatUid;
        final String heartbeatToken;
        final long heartbeatLoginSessionVersion;
        final long heartbeatEnterTime;
        synchronized (this) {
            // Nothing is sent after stop or while the state is incomplete; stop sets enterTime
            // back to 0.
            if (!running || isEmpty(uid) || isEmpty(token) || enterTime <= 0) {
                return;
            }
            heartbeatUid = uid;
            heartbeatToken = token;
            heartbeatLoginSessionVersion = loginSessionVersion;
            heartbeatEnterTime = enterTime;
        }
        try {
            LogUtil.d("heartbeat request sending, uid=" + heartbeatUid
                    + ", session=" + heartbeatLoginSessionVersion
                    + ", enterTime=" + heartbeatEnterTime);
            SDKConnectorImpl.getInstance().heartbeat(heartbeatUid, heartbeatToken, heartbeatEnterTime,
                    new RequestCallback<BaseBean<HeartBeatBean>>() {
                        @Override
                        public void onRequestFinished(String tag, BaseBean<HeartBeatBean> bean) {
                            // Drops the response if stop ran, the account changed, or the login
                            // session it was sent for is no longer valid.
                            if (!isCurrentSession(heartbeatUid, heartbeatToken, heartbeatLoginSessionVersion)) {
                                LogUtil.d("heartbeat stale response ignored");
                                return;
                            }
                            // Only a code-200 response whose isAllowed is explicitly false forces
                            // offline. A null result or a null isAllowed counts as allowed. Any
                            // other code, or a null bean, leaves the schedule running.
                            if (bean != null && bean.getCode() == 200) {
                                HeartBeatBean result = bean.getResult();
                                if (result != null && Boolean.FALSE.equals(result.isAllowed())) {
                                    onForceOfflineWithCountdown(getForceOfflineTips(bean));
                                }
                                return;
                            }
                            LogUtil.d("heartbeat request failed, keep running");
                        }
                    });
        } catch (Throwable throwable) {
            // Caught so an exception from one send does not escape the scheduled task, which would
            // suppress every later run of a fixed-rate schedule.
            throwable.printStackTrace();
        }
    }

    /**
     * Also asks YLManager whether the captured session version is still valid, so a logout
     * recorded there rejects the response even while this manager still looks running.
     */
    private synchronized boolean isCurrentSession(String checkUid, String checkToken, long checkSessionVersion) {
        return running
                && equals(uid, checkUid)
                && equals(token, checkToken)
                && loginSessionVersion == checkSessionVersion
                && YLManager.getInstance().isLoginSessionValid(checkSessionVersion);
    }

    /**
     * Picks the tip in this order: raw result tips, then tips, then the default; an empty string
     * counts as missing.
     */
    private String getForceOfflineTips(BaseBean<HeartBeatBean> bean) {
        if (bean == null) {
            return DEFAULT_FORCE_OFFLINE_TIPS;
        }
        if (!isEmpty(bean.getRawResultTips())) {
            return bean.getRawResultTips();
        }
        if (!isEmpty(bean.getTips())) {
            return bean.getTips();
        }
        return DEFAULT_FORCE_OFFLINE_TIPS;
    }

    /**
     * stop runs first, so any later response fails isCurrentSession and cannot open a second
     * dialog. The dialog is built on the main thread; with no live activity, logout happens at
     * once with no dialog.
     */
    private void onForceOfflineWithCountdown(String tips) {
        stop();
        final String dialogTips = isEmpty(tips) ? DEFAULT_FORCE_OFFLINE_TIPS : tips;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = YLManager.getInstance().getActivity();
                if (!YLManager.getInstance().isActivityAlive(activity)) {
                    YLAPI.getInstance().forceLocalLogout();
                    return;
                }
                showForceOfflineDialog(activity, dialogTips);
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, with a button counting down from 5s. Logout runs
     * exactly once, on whichever comes first: a button press, the countdown ending, or show
     * throwing.
     */
    private void showForceOfflineDialog(Activity activity, final String message) {
        // Guards logout so that a press and the timer finishing at the same time cannot log out
        // twice.
        final AtomicBoolean loggedOut = new AtomicBoolean(false);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(CONFIRM_TEXT + "(5s)", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // A one-slot array, because the timer is created later inside onShow yet must be reachable
        // from logout to cancel it.
        final CountDownTimer[] timerHolder = new CountDownTimer[1];
        final Runnable logout = new Runnable() {
            @Override
            public void run() {
                if (!loggedOut.compareAndSet(false, true)) {
                    return;
                }
                if (timerHolder[0] != null) {
                    timerHolder[0].cancel();
                }
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                YLAPI.getInstance().forceLocalLogout();
            }
        };
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setOnClickListener(v -> logout.run());
                }
                timerHolder[0] = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Button countdownButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (countdownButton != null) {
                            // Rounds up to whole seconds: 4987 ms left shows 5s and 1200 ms shows
                            // 2s, so a remaining fraction of a second still shows as 1s.
                            long seconds = (millisUntilFinished + 999) / 1000;
                            countdownButton.setText(CONFIRM_TEXT + "(" + seconds + "s)");
                        }
                    }

                    @Override
                    public void onFinish() {
                        logout.run();
                    }
                };
                timerHolder[0].start();
            }
        });
        try {
            dialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // If the dialog cannot be shown, logout still happens right away.
            logout.run();
        }
    }

    private String getForceOfflineMessage(BaseBean<HeartBeatBean> bean) {
        if (bean == null) {
            return null;
        }
        String message = bean.getMsg();
        if (!isEmpty(message)) {
            return message;
        }
        return bean.getTips();
    }

    private void onForceOffline() {
        stop();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                YLAPI.getInstance().forceLocalLogout();
            }
        });
    }

    private void onForceOffline(String message) {
        stop();
        final String tip = isEmpty(message) ? DEFAULT_FORCE_OFFLINE_TIPS : message;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!YLManager.getInstance().isActivityAlive(YLManager.getInstance().getActivity())) {
                    YLAPI.getInstance().forceLocalLogout();
                    return;
                }
                YLManager.getInstance().showMessageDialog(YLManager.getInstance().getActivity(), tip, false, new Runnable() {
                    @Override
                    public void run() {
                        YLAPI.getInstance().forceLocalLogout();
                    }
                });
            }
        });
    }

    /**
     * Null-safe; an empty string counts as empty.
     */
    private boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Two nulls are equal; null never equals a non-null value.
     */
    private boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }
}
