/*
 * Writes every log line under one tag: debug lines depend on the tag's loggable level, while error
 * lines are always written.
 */
package com.plugin.sdk.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "PRIDEVIO";

    /**
     * Debug logs are on when the tag is loggable at DEBUG (adb shell setprop log.tag.PRIDEVIO DEBUG).
     */
    public static boolean isOpenLog() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * String.format style; without args the text is logged as is.
     */
    public static void d(String format, Object... args) {
        if (isOpenLog()) {
            // String.format runs only when there are args, so a message with a literal % and no
            // args is logged as written; a null message prints as "null".
            Log.d(TAG, args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args));
        }
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
