/*
 * Delivers a finished request's result to a RequestCallback by posting the call onto a Handler, so
 * the callback runs on that handler's thread, which is the main thread by default.
 */
package com.fenmevel.core.network;

import android.os.Handler;
import android.os.Looper;

import com.fenmevel.core.network.callback.RequestCallback;

public class YLRequestSend {
    private static Handler mainLoopHandler = null;

    /**
     * A null callback is dropped before anything is posted, and a null handler falls back to the
     * main-thread handler. Any Throwable thrown by the callback is printed and swallowed inside
     * the posted Runnable.
     */
    public static void doRequestFinished(final String flag, final Object rsp, final RequestCallback requestCallback, Handler handler) {
        if (requestCallback == null) {
            return;
        }
        if (handler == null) {
            handler = getMainLoopHandler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    requestCallback.onRequestFinished(flag, rsp);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public static void doRequestFinished(final String flag, final Object rsp, final RequestCallback requestCallback) {
        doRequestFinished(flag, rsp, requestCallback, getMainLoopHandler());
    }

    /**
     * Created on first use and then reused for every later call; it is bound to the main Looper.
     */
    private static Handler getMainLoopHandler() {
        if (mainLoopHandler == null) {
            mainLoopHandler = new Handler(Looper.getMainLooper());
        }
        return mainLoopHandler;
    }
}
