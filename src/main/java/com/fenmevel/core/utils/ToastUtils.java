/*
 * Shows toasts from any thread through one reused, centred Toast, and wraps that toast's internal
 * handler so exceptions thrown while it dispatches messages are swallowed. A static initializer
 * resolves Toast.mTN and its mHandler by reflection once. hook then swaps in SafelyHandlerWarpper
 * when the shared toast is first built. Both toastShow variants go through postToMain, so creating
 * the toast, updating its text and showing it always happen on the main thread.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Detail: Toast
 */
public class ToastUtils {
    /**
     * This handler is bound to the main looper at class load, so posts from any thread run on the
     * UI thread.
     */
    private final static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One toast is shared by all callers. Whichever variant creates it fixes the duration: SHORT
     * for text, LONG for resource ids. Later calls only replace the text, so that first duration
     * persists.
     */
    private static Toast toast;
    private static Field sField_TN;
    private static Field sField_TN_Handler;

    static {
        // If this reflection fails, the fields stay null. hook then throws inside its own try, and
        // toasts still show without the wrapper.
        try {
            sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
        } catch (Exception e) {}
    }

    private static void hook(Toast toast) {
        try {
            Object tn = sField_TN.get(toast);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            // The original handler is kept as impl, so normal messages still reach it through the
            // wrapper.
            sField_TN_Handler.set(tn, new SafelyHandlerWarpper(preHandler));
        } catch (Exception e) {}
    }

    public static void toastShow(Context context, final String toastContent) {
        if (context == null || TextUtils.isEmpty(toastContent)) return;
        // The application context is used so the static toast does not keep the caller's activity
        // reachable.
        final Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
        postToMain(new Runnable() {
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(appContext, toastContent, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    hook(toast);
                } else toast.setText(toastContent);
                toast.show();
            }
        });
    }

    public static void toastShow(Context context, final int id) {
        if (context == null) return;
        final Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
        postToMain(new Runnable() {
            public void run() {
                String str;
                try {
                    // An invalid id makes getString throw. The exception is caught, and nothing is
                    // shown.
                    str = appContext.getString(id);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (toast == null) {
                    toast = Toast.makeText(appContext, str, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    hook(toast);
                } else toast.setText(str);
                toast.show();
            }
        });
    }

    private static void postToMain(Runnable r) {
        // The runnable runs inline when the caller is already on the main thread. Otherwise it is
        // posted, so the call returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN_HANDLER.post(r);
        }
    }

    /**
     * The wrapper is built by the Handler() constructor on the thread that calls hook. That is the
     * main thread, because hook only runs inside postToMain's runnable.
     */
    public static class SafelyHandlerWarpper extends Handler {

        private Handler impl;

        public SafelyHandlerWarpper(Handler impl) {
            this.impl = impl;
        }

        /**
         * super.dispatchMessage runs the message's callback or handleMessage, which forwards to
         * impl. Any Exception from either is dropped.
         */
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {}

        }

        public void handleMessage(Message msg) {
            impl.handleMessage(msg);
        }
    }
}
