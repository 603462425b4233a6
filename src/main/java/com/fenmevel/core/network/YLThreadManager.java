/*
 * Runs submitted work on one shared cached pool, which reuses idle threads and creates new ones
 * when all are busy.
 */
package com.fenmevel.core.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests off the main thread.
 */
public class YLThreadManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "YLThread");
        // Daemon threads do not keep the JVM alive; every thread is named YLThread.
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
