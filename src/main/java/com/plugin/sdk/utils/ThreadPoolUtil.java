/*
 * Runs delayed tasks on a shared scheduler of six threads, with every delay given in seconds. Only
 * one pending task can be cancelled, the last one passed to cancelableSchedule. A per-order
 * countdown lets loopOrderSchedule rerun an order's task every five seconds, up to five times,
 * before it reports failure.
 */
package com.plugin.sdk.utils;

import com.plugin.sdk.callback.MethodPasserCallback;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {
    private static final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(6);
    /**
     * Holds only the latest cancelableSchedule result, so an earlier task can no longer be
     * cancelled through cancelable.
     */
    private static ScheduledFuture scheduledFuture;
    private static HashMap<String, Integer> orderLoopMap = new HashMap<>();

    public static void cancelable() {
        if (scheduledFuture != null) scheduledFuture.cancel(true);
    }

    public static void cancelableLoopOrderSchedule(String orderId) {
        orderLoopMap.remove(orderId);
    }

    public static void cancelableSchedule(Runnable command, long delay) {
        scheduledFuture = scheduledExecutorService.schedule(command, delay, TimeUnit.SECONDS);
    }

    /**
     * Example: the first call for "A" stores 5, lowers it to 4 and schedules the task. The sixth
     * call finds 0, removes the entry and calls onFail. Removing the order first makes the next
     * call start again at 5.
     */
    public static void loopOrderSchedule(String orderId, Runnable command, MethodPasserCallback methodPasserCallback) {
        if (!orderLoopMap.containsKey(orderId)) {
            orderLoopMap.put(orderId, 5);
        }
        if (orderLoopMap.get(orderId) > 0) {
            orderLoopMap.put(orderId, orderLoopMap.get(orderId) - 1);
            scheduledExecutorService.schedule(command, 5, TimeUnit.SECONDS);
        } else {
            orderLoopMap.remove(orderId);
            methodPasserCallback.onFail();
        }
    }

    public static void schedule(Runnable command, long delay) {
        scheduledExecutorService.schedule(command, delay, TimeUnit.SECONDS);
    }
}
