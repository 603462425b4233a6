/*
 * Wraps android.util.Log at four levels behind one on/off switch. Each one-argument form, and each
 * (msg, Throwable) form, fills in SDKConfig.TAG and hands off to the matching tag form. Only the
 * tag form checks the switch and writes.
 */
package com.fenmevel.core.utils;

import android.util.Log;

import com.fenmevel.core.SDKConfig;

/**
 * SDK log: the one-argument forms use the tag SDKConfig.TAG, the two-argument forms take
 * (tag, msg).
 */
public class LogUtil {
    /**
     * Every tag form reads this before writing. It starts true and no method in this class sets
     * it, so logging is on by default.
     */
    private static boolean openLog = true;

    public static boolean isOpenLog() {
        return openLog;
    }

    public static void d(String msg) {
        d(SDKConfig.TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (openLog) {
            // String.valueOf turns a null message into the text "null", so Log never receives
            // null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(SDKConfig.TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (openLog) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(SDKConfig.TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (openLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(SDKConfig.TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (openLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable tr) {
        e(SDKConfig.TAG, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (openLog) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
