/*
 * A singleton facade that forwards host app and activity events to three plugin singletons,
 * XJStatistics, XJADs and XJChannels, always in that order. At attach-base-context time, it
 * collects class names under one package and registers them with PluginFactory under MWStatistics,
 * MWADs and MWChannels, before any plugin receives attachBaseContext. Every forward except those
 * in onAppAttachBaseContext is wrapped in runSafely, so a throwable from one plugin is printed and
 * the next plugin still runs. Saved-state, intent, activity-result, configuration and permission
 * events skip statistics, and window focus reaches only channels.
 */
package com.plugin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.plugin.sdk.base.MWADs;
import com.plugin.sdk.base.MWChannels;
import com.plugin.sdk.base.MWStatistics;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.plugins.PluginFactory;
import com.plugin.sdk.plugins.XJADs;
import com.plugin.sdk.plugins.XJChannels;
import com.plugin.sdk.plugins.XJStatistics;
import com.plugin.sdk.utils.ClassUtils;

import java.util.Set;

public class XJSDK {

    /**
     * The instance is created eagerly at class load, and the private constructor keeps it as the
     * only instance.
     */
    private static final XJSDK xjsdk = new XJSDK();

    /**
     * This is assigned only by init, and holds the activity that was passed in.
     */
    private Context context;

    /**
     * This is assigned by onApplicationInit before any plugin is told about the application.
     */
    private Application application;

    private XJSDK() {

    }

    public static XJSDK getInstance() {
        return xjsdk;
    }

    /**
     * Only records the activity as context; it makes no plugin call, because plugins are set up
     * through initMediaSDK, initAD and initChannel.
     */
    public void init(Activity activity, boolean isDebug, ReportData reportDate, String... extendParams ) {
       context =  activity;
    }

    private void registerPlugin(Application application) {

        try {
            // Every name found under the package is printed to standard output before
            // registration.
            Set<String> files =  ClassUtils.getFileNameByPackageName(application, "com.pridevio.other.sdk");

            for (String name : files) {
                System.out.println("Found class: "+name);
            }
            // Each base type is handed the same name set, and how names are matched to a base is
            // left to PluginFactory.
            PluginFactory.registerPlugin(MWStatistics.class, files);
            PluginFactory.registerPlugin(MWADs.class, files);
            PluginFactory.registerPlugin(MWChannels.class, files);
        } catch (Throwable e) {

            e.printStackTrace();

            // If scanning or registration throws, each base is registered with null so the factory
            // still receives a call for all three; a throwable raised here is not caught and
            // reaches onAppAttachBaseContext.
            PluginFactory.registerPlugin(MWStatistics.class, null);
            PluginFactory.registerPlugin(MWADs.class, null);
            PluginFactory.registerPlugin(MWChannels.class, null);
        }

    }

    /**
     * This is the no-fallback form: a failure is only printed.
     */
    private void runSafely(Runnable runnable) {
        runSafely(runnable, null);
    }

    /**
     * Any Throwable from runnable, Errors included, is printed and then triggers callback, which
     * is guarded the same way. A null runnable does nothing, not even the callback. For example,
     * if XJChannels.init throws, the stack is printed and onFailed runs once; if it returns
     * normally, the callback never runs.
     */
    private void runSafely(Runnable runnable, Runnable callback) {
        if (runnable != null) {
            try {
                runnable.run();
            } catch (Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    try {
                        callback.run();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化统计
     */
    public void initMediaSDK(final Activity activity, final boolean isDebug, final ReportData reportDate, final String... extendParams ) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJStatistics.getInstance().init(activity, isDebug, reportDate, extendParams);
            }
        });

    }

    /**
     * 初始化广告
     */
    public void initAD(final Activity activity, final ReportData reportDate, final ADTypeParams adParams) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // A throw from the ads plugin is only printed; no failure callback is passed to
                // runSafely here.
                XJADs.getInstance().init(activity, reportDate, adParams);
            }
        });

    }

    /**
     *  初始化渠道，失败时回调 callback.onFailed()
     */
    public void initChannel(final Activity activity, final boolean isDebug, final ReportData reportDate, final InitCallback callback, final String... extendParams ) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().init(activity, isDebug, reportDate, callback, extendParams);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // onFailed runs only when the init call itself throws; it is skipped if callback
                // is null, and any failure that XJChannels reports later goes through the callback
                // it was given.
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });

    }

    /**
     *  初始化渠道
     */
    public void initChannel(final Activity activity, final boolean isDebug, final ReportData reportDate, final String... extendParams ) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Without a callback, a throw from the channel plugin is printed and nothing else
                // happens.
                XJChannels.getInstance().init(activity, isDebug, reportDate, extendParams);
            }
        });

    }

    /**
     * 加载广告
     */
    public void loadAdsWithType(final ADParams params, final ADCallback callback, final ADDataCallBack adDataCallBack) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // The callback is stored on XJADs before the load starts, and it is also passed to
                // the load call itself.
                XJADs.getInstance().setADCallback(callback);
                XJADs.getInstance().loadAdsWithType(params, callback, adDataCallBack);
            }
        });

    }

    /**
     * 播放激励视频广告
     */
    public void showRewardVideoAd(final ADParams params, final ADCallback callback, final ADDataCallBack adDataCallBack) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Unlike loadAdsWithType, no setADCallback call is made here, so XJADs keeps
                // whatever callback an earlier load stored.
                XJADs.getInstance().showRewardVideoAd(params, callback, adDataCallBack);
            }
        });
    }


    // ********************************** 生命周期函数处理 **********************************

    public void onApplicationInit(final Application app, final String... extendParams) {

        // The assignment comes before the plugin calls, so it holds even if every plugin throws.
        application = app;

        // The three plugins are wrapped separately, so a failure in statistics still lets ads and
        // channels receive the application.
        runSafely(new Runnable() {
            @Override
            public void run() {
                XJStatistics.getInstance().onApplicationInit(app, extendParams);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onApplicationInit(app, extendParams);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onApplicationInit(app, extendParams);
            }
        });

    }

    public void onAppAttachBaseContext(Application app, Context base) {

        // Plugin registration must come before the attachBaseContext calls. None of these calls is
        // wrapped, so a throw propagates to the caller and skips the rest: if
        // XJADs.attachBaseContext throws, XJChannels.attachBaseContext is never called.
        registerPlugin(app);
        XJStatistics.getInstance().attachBaseContext(app);
        XJADs.getInstance().attachBaseContext(app);
        XJChannels.getInstance().attachBaseContext(app);

    }

    public void onCreate(final Activity activity, final Bundle savedInstanceState) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Each lifecycle method below keeps the same statistics, ads, channels order, with
                // one runSafely per plugin.
                XJStatistics.getInstance().onCreate(activity, savedInstanceState);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onCreate(activity, savedInstanceState);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onCreate(activity, savedInstanceState);
            }
        });

    }

    public void onStart(final Activity activity ) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJStatistics.getInstance().onStart(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onStart(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onStart(activity);
            }
        });

    }

    public void onResume(final Activity activity) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJStatistics.getInstance().onResume(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onResume(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onResume(activity);
            }
        });

    }

    public void onPause(final Activity activity) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJStatistics.getInstance().onPause(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onPause(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onPause(activity);
            }
        });

    }

    public void onRestart(final Activity activity) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJStatistics.getInstance().onRestart(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onRestart(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onRestart(activity);
            }
        });

    }

    public void onDestroy(final Activity activity) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Destruction is forwarded in the same order as creation, so statistics is torn
                // down first.
                XJStatistics.getInstance().onDestroy(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onDestroy(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onDestroy(activity);
            }
        });

    }

    public void onStop(final Activity activity) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJStatistics.getInstance().onStop(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onStop(activity);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onStop(activity);
            }
        });

    }

    public void onSaveInstanceState(final Bundle outState) {

        // Statistics does not receive saved-state events; only ads and channels see the bundle.
        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onSaveInstanceState(outState);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onSaveInstanceState(outState);
            }
        });

    }

    public void onRestoreInstanceState(final Bundle savedInstanceState) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onRestoreInstanceState(savedInstanceState);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onRestoreInstanceState(savedInstanceState);
            }
        });

    }

    public void onNewIntent(final Intent intent) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Both plugins receive the same Intent instance.
                XJADs.getInstance().onNewIntent(intent);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onNewIntent(intent);
            }
        });

    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Request and result codes pass through unchanged; data may be null as Android
                // delivers it, and it is forwarded as is.
                XJADs.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        });

    }

    public void onConfigurationChanged(final Configuration newConfig) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJADs.getInstance().onConfigurationChanged(newConfig);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onConfigurationChanged(newConfig);
            }
        });

    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults ) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Both plugins receive the same array instances, so a change made by the first one
                // is visible to the second.
                XJADs.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });

        runSafely(new Runnable() {
            @Override
            public void run() {
                XJChannels.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });

    }

    public void onWindowFocusChanged(final boolean hasFocus ) {

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Only the channel plugin receives focus changes.
                XJChannels.getInstance().onWindowFocusChanged(hasFocus);
            }
        });

    }


}
