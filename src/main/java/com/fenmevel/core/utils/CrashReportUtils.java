/*
 * Crash-report settings are only kept in static fields and written to the log. init acts once per
 * process, and setUserId keeps the latest id.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * Wrapper of the crash report SDK. No crash SDK is packaged, so the calls only keep the values
 * it would be given and log them.
 */
public class CrashReportUtils {
    private static final String TAG = "CrashReport";
    private static boolean inited;
    private static String userId = "";

    public static void init(Context context) {
        // A null context or a repeated call does nothing; the flag is not synchronised.
        if (context == null || inited) {
            return;
        }
        inited = true;
        LogUtil.i(TAG, "crash report init");
    }

    public static void setUserId(String uid) {
        // Null becomes "", so the stored id is never null.
        userId = uid == null ? "" : uid;
        LogUtil.i(TAG, "crash report user " + userId);
    }

    public static void setJavascriptMonitor(WebView webView) {
        // A null view is ignored; otherwise only its class name is logged.
        if (webView != null) {
            LogUtil.d(TAG, "javascript monitor for " + webView.getClass().getSimpleName());
        }
    }
}
