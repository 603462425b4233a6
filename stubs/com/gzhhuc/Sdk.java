// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// init and exit always succeed; each answer goes once to the registered notifier, posted to the main thread.
// The lifecycle hooks have nothing to do here; onCreate only logs which activity it got.
package com.gzhhuc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gzhhuc.notifier.ExitNotifier;
import com.gzhhuc.notifier.InitNotifier;
import com.gzhhuc.utility.AppConfig;

public class Sdk {
    static final String TAG = "gzhhuc";
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    /** Runs an answer on the main thread, after the call that caused it has returned. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void init(Activity activity, String productCode, String productKey) {
        Log.d(TAG, "init " + productCode);
        AppConfig.getInstance().init(activity.getApplicationContext());
        final InitNotifier notifier = Platform.getInstance().initNotifier;
        if (notifier != null) {
            post(notifier::onSuccess);
        }
    }

    public void exit(Activity activity) {
        final ExitNotifier notifier = Platform.getInstance().exitNotifier;
        if (notifier != null) {
            post(notifier::onSuccess);
        }
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
