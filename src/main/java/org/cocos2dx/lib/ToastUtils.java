/*
 * Reuses one static Toast for every call, so a new message replaces the text of the one already
 * shown instead of queueing another. The first call creates it with its context and length, and
 * later calls only call setText. The length therefore stays as first created: showLongToast after
 * showShort still shows briefly. showShort(String) needs GameApplication.instance to be set.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast mToast;
    public static void showShort(Context context, int content) {
        if (null == mToast) {
            mToast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        }
        else {
            mToast.setText(content);
        }
        mToast.show();
    }

    public static void showShort(String content) {
        if (null == mToast) {
            mToast = Toast.makeText(GameApplication.instance, content, Toast.LENGTH_SHORT);
        }
        else {
            mToast.setText(content);
        }
        mToast.show();
    }

    public static void showLongToast(Context context, int stringId) {
        if (null == mToast) {
            mToast = Toast.makeText(context, stringId, Toast.LENGTH_LONG);
        } else {
            mToast.setText(stringId);
        }
        mToast.show();
    }

    public static void showLongToast(Context context, String toast) {
        if (null == mToast) {
            mToast = Toast.makeText(context, toast, Toast.LENGTH_LONG);
        } else {
            mToast.setText(toast);
        }
        mToast.show();
    }
}
