/*
 * Acts as one channel facade that extends MWChannels and passes each call on to channel plugins
 * kept in a single list. attachBaseContext fills that list from PluginFactory, and addYyChannels
 * can append to it, so it must run before other calls or they find the list empty. The setup calls
 * (attachBaseContext, both init overloads and onApplicationInit) loop over the plugins, while all
 * other calls go only to the first one. Each plugin call is wrapped so a Throwable is printed
 * rather than thrown. Login, logout, pay, exit and init with a callback answer that callback
 * themselves, on the main thread, when no plugin is loaded or the plugin throws.
 */
package com.plugin.sdk.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.base.MWChannels;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.callback.ExitCallBack;
import com.plugin.sdk.callback.IGmTopupCallback;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.callback.LoginCallBack;
import com.plugin.sdk.callback.PayStatusCallBack;
import com.plugin.sdk.callback.ServerCanEnterCallBack;
import com.plugin.sdk.constant.FunctionType;

import java.util.ArrayList;
import java.util.List;

/**
 * 渠道入口类，将调用转发给已加载的渠道插件
 */
public class XJChannels extends MWChannels {
    /**
     * Result code passed to onLogoutResult when the plugin's logout throws; a logout with no
     * plugin loaded reports 0 instead.
     */
    private static final int LOGOUT_FAILED = -250;
    /**
     * Created eagerly and returned by getInstance; the private constructor keeps this the only
     * instance.
     */
    private static final XJChannels XJ_CHANNELS = new XJChannels();
    /**
     * Handler on the main looper, used by postToMain to move callback invocations onto the main
     * thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Loaded plugins in load order; index 0 receives most forwarded calls. It starts as an empty
     * list, so calls made before attachBaseContext take the no-plugin branches.
     */
    private List<MWChannels> sdkChannels = new ArrayList<>();

    private XJChannels() {

    }

    public static XJChannels getInstance() {
        return XJ_CHANNELS;
    }

    /**
     * Tells the caller that login did not happen, both when no plugin is loaded and when the
     * plugin's login or switchAccountLogin throws; a null callback is ignored.
     */
    private void notifyCancelLogin(final LoginCallBack callback) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.cancelLogin();
            }
        });
    }

    /**
     * Reports exit to the caller when no plugin is loaded or the plugin's exitGame throws, so the
     * game still gets its exit signal in those cases.
     */
    private void notifyExit(final ExitCallBack callback) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.exit();
            }
        });
    }

    /**
     * Used only by the init overload that takes a callback; the other overload has nothing to
     * notify and stays silent on failure.
     */
    private void notifyInitFailed(final InitCallback callback) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }

    /**
     * Delivers a logout code on the main thread: 0 through notifyLogoutSuccess, or LOGOUT_FAILED
     * (-250) when the plugin throws.
     */
    private void notifyLogoutResult(final LoginCallBack callback, final int resultCode) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onLogoutResult(resultCode);
            }
        });
    }

    /**
     * With no plugin loaded, logout is reported as code 0 rather than as a failure.
     */
    private void notifyLogoutSuccess(LoginCallBack back) {
        notifyLogoutResult(back, 0);
    }

    /**
     * Reports payment failure when no plugin is loaded or the plugin's pay throws, so the purchase
     * flow gets an answer in those cases too.
     */
    private void notifyPayFailed(final PayStatusCallBack callback) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.payFailed();
            }
        });
    }

    /**
     * Runs the task immediately when already on the main thread; from any other thread it is
     * posted to MAIN_HANDLER and runs later on the main thread.
     */
    private void postToMain(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // A thread with no looper gets null from myLooper, which never equals the main looper, so
        // it takes the post branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runSafely(runnable);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    runSafely(runnable);
                }
            });
        }
    }

    /**
     * Prints and swallows any Throwable from the callback, so an error in caller code does not
     * escape into the handler message or the calling method.
     */
    private void runSafely(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a plugin by hand, recreating the list if it is null. A later attachBaseContext
     * clears the list and replaces it, so plugins added here before that call are dropped.
     */
    public void addYyChannels(MWChannels channels) {
        if (sdkChannels == null) {
            sdkChannels = new ArrayList<>();
        }
        sdkChannels.add(channels);
    }

    @Override
    public void agreementStatus(boolean click) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                // Only the first plugin learns the agreement status; later plugins are not told.
                sdkChannels.get(0).agreementStatus(click);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void attachBaseContext(Application app) {
        // Empties the existing list, including anything added through addYyChannels, before the
        // factory result replaces it.
        if (sdkChannels != null) {
            sdkChannels.clear();
        }
        // If the factory returns null, the null checks across this class treat that the same as
        // having no plugins.
        sdkChannels = PluginFactory.getPluginInstance(MWChannels.class);
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            // Each plugin gets its own try, so one that throws does not stop the rest from
            // attaching.
            for (MWChannels channels : sdkChannels) {
                try {
                    channels.attachBaseContext(app);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void creatingRole(YLUserExtraData extraData) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).creatingRole(extraData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void exitGame(ExitCallBack exitCallBack) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).exitGame(exitCallBack);
            } catch (Throwable e) {
                e.printStackTrace();
                // The plugin failed partway, so the caller is told to exit just as when no plugin
                // is loaded.
                notifyExit(exitCallBack);
            }
        } else {
            notifyExit(exitCallBack);
        }
    }

    @Override
    public String getCHANNEL_ID() {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                return sdkChannels.get(0).getCHANNEL_ID();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Empty string when no plugin is loaded or the plugin throws; a caller cannot tell this
        // from a plugin that returns an empty id.
        return "";
    }

    @Override
    public String getRiskControlInfo() {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                return sdkChannels.get(0).getRiskControlInfo();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Unlike the other init, a single try wraps the whole loop: if the first of three plugins
     * throws, the second and third are never initialized and the callback is told onFailed once.
     */
    @Override
    public void init(Activity context, boolean isDebug, ReportData report, InitCallback init, String... args) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                for (MWChannels channels : sdkChannels) {
                    channels.init(context, isDebug, report, init, args);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                notifyInitFailed(init);
            }
        } else {
            notifyInitFailed(init);
        }
    }

    /**
     * Each plugin is initialized inside its own try, so a throw is printed and the loop continues;
     * nothing reports the failure because this overload has no callback.
     */
    @Override
    public void init(Activity context, boolean isDebug, ReportData report, String... args) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            for (MWChannels channels : sdkChannels) {
                try {
                    channels.init(context, isDebug, report, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                return sdkChannels.get(0).isSupportMethod(methodName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // False when no plugin is loaded or the plugin throws, so every method then counts as
        // unsupported.
        return false;
    }

    /**
     * 没有加载任何渠道插件时返回true
     */
    public boolean isPrideVioSDK() {
        // A null list is replaced by an empty one, so this returns true and later calls see an
        // empty list instead of null.
        if (sdkChannels == null) {
            sdkChannels = new ArrayList<>();
        }
        return sdkChannels.size() > 0 ? false : true;
    }

    @Override
    public void levelLog(YLUserExtraData extraData) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).levelLog(extraData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void login(Activity context, LoginCallBack loginCallBack) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                // The caller learns the login result only through loginCallBack, and only the
                // first plugin is asked to log in.
                sdkChannels.get(0).login(context, loginCallBack);
            } catch (Throwable e) {
                e.printStackTrace();
                notifyCancelLogin(loginCallBack);
            }
        } else {
            notifyCancelLogin(loginCallBack);
        }
    }

    @Override
    public void loginRole(YLUserExtraData extraData) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).loginRole(extraData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logout(final Activity activity, LoginCallBack callback) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).logout(activity, callback);
            } catch (Throwable e) {
                e.printStackTrace();
                // A thrown error becomes LOGOUT_FAILED (-250) rather than the success code used
                // when no plugin is loaded.
                notifyLogoutResult(callback, LOGOUT_FAILED);
            }
        } else {
            notifyLogoutSuccess(callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Application-level init reaches every plugin, each in its own try, so one failure does not
     * skip the others.
     */
    @Override
    public void onApplicationInit(Application app, String... args) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            for (MWChannels channels : sdkChannels) {
                try {
                    channels.onApplicationInit(app, args);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onConfigurationChanged(configuration);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the other activity callbacks, this reaches only the first plugin; later plugins get
     * attach and init calls but no lifecycle events.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onCreate(activity, savedInstanceState);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onDestroy(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onNewIntent(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onPause(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onRestart(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onRestoreInstanceState(bundle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onResume(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onSaveInstanceState(bundle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onStart(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onStop(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSubmitData(Activity activity, YLUserExtraData extraData) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onSubmitData(activity, extraData);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).onWindowFocusChanged(hasFocus);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No fallback here: with no plugin or a thrown error this method does not invoke callback
     * itself, so the caller should not wait on it.
     */
    @Override
    public void openGMStore(FunctionType functionType, Activity activity, IGmTopupCallback callback) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).openGMStore(functionType, activity, callback);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pay(YLPayParams ylPayParams, PayBean payBean, PayStatusCallBack callback) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).pay(ylPayParams, payBean, callback);
            } catch (Throwable e) {
                e.printStackTrace();
                // A thrown error is turned into payFailed, so the game's purchase flow does not
                // wait for a result that may never come.
                notifyPayFailed(callback);
            }
        } else {
            notifyPayFailed(callback);
        }
    }

    @Override
    public void reportLoginResult(Activity activity, String code, String msg) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).reportLoginResult(activity, code, msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String sdkChannelNumber() {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                return sdkChannels.get(0).sdkChannelNumber();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Empty string when no plugin is loaded or the plugin throws.
        return "";
    }

    /**
     * As with openGMStore, back is not invoked by this method when no plugin is loaded or the
     * plugin throws.
     */
    @Override
    public void serverCanEnter(String entry_url, String play_id, ServerCanEnterCallBack back) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).serverCanEnter(entry_url, play_id, back);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This overload has no callback, so a failure or missing plugin goes unreported beyond the
     * printed stack trace.
     */
    @Override
    public void switchAccountLogin() {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).switchAccountLogin();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Falls back to cancelLogin in both failure paths, the same way login does.
     */
    @Override
    public void switchAccountLogin(LoginCallBack loginCallBack) {
        if (sdkChannels != null && !sdkChannels.isEmpty()) {
            try {
                sdkChannels.get(0).switchAccountLogin(loginCallBack);
            } catch (Throwable e) {
                e.printStackTrace();
                notifyCancelLogin(loginCallBack);
            }
        } else {
            notifyCancelLogin(loginCallBack);
        }
    }
}
