/*
 * Fans statistics events out to the loaded statistics plugins, kept in one list that
 * attachBaseContext fills from PluginFactory. Most calls loop over the whole list in load order,
 * while isSupportMethod and sdkType ask only the first plugin. There is no try/catch here: a
 * plugin that throws stops the loop, so later plugins miss that event, and the error reaches the
 * caller. Before attachBaseContext the list is empty, and each call does nothing or returns false
 * or an empty string.
 */
package com.plugin.sdk.plugins;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.plugin.sdk.base.MWStatistics;
import com.plugin.sdk.base.ReportData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 统计上报入口类
 */
public class XJStatistics implements MWStatistics {
    /**
     * Created eagerly and returned by getInstance; the private constructor keeps this the only
     * instance.
     */
    private static final XJStatistics xjStatistics = new XJStatistics();
    /**
     * Statistics plugins in load order; empty until attachBaseContext replaces it with the factory
     * result.
     */
    private List<MWStatistics> sdkStatistics = new ArrayList<>();

    private XJStatistics() {

    }

    public static XJStatistics getInstance() {
        return xjStatistics;
    }

    @Override
    public void action(String eventName, HashMap<String, Object> map) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.action(eventName, map);
            }
        }
    }

    @Override
    public void attachBaseContext(Application app) {
        // Clears the old list before replacing it, so a repeated attachBaseContext does not keep
        // stale plugins in that list.
        if (sdkStatistics != null) {
            sdkStatistics.clear();
        }
        sdkStatistics = PluginFactory.getPluginInstance(MWStatistics.class);
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                // Not wrapped in try, so a plugin that throws here leaves the plugins after it
                // unattached.
                statistics.attachBaseContext(app);
            }
        }
    }

    @Override
    public void creatingRole(String creating_role) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.creatingRole(creating_role);
            }
        }
    }

    @Override
    public void exitGame() {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.exitGame();
            }
        }
    }

    @Override
    public void init(Activity context, boolean isDebug, ReportData report, String... args) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.init(context, isDebug, report, args);
            }
        }
    }

    /**
     * Only the first plugin decides; false when none is loaded.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            return sdkStatistics.get(0).isSupportMethod(methodName);
        }
        return false;
    }

    @Override
    public void levelLog(int level) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.levelLog(level);
            }
        }
    }

    @Override
    public void onApplicationInit(Application app, String... args) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onApplicationInit(app, args);
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onCreate(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onDestroy(activity);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onPause(activity);
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onRestart(activity);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onResume(activity);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onStart(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.onStop(activity);
            }
        }
    }

    /**
     * The payment outcome is forwarded unchanged to each plugin; money stays a string and is not
     * parsed here.
     */
    @Override
    public void pay(String extra, String transactionId, String money, boolean payStatus, int payType, String errorMsg) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.pay(extra, transactionId, money, payStatus, payType, errorMsg);
            }
        }
    }

    @Override
    public void registered(String extra, String status) {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            for (MWStatistics statistics : sdkStatistics) {
                statistics.registered(extra, status);
            }
        }
    }

    /**
     * Empty string when no plugin is loaded; otherwise the first plugin's type, even when several
     * are loaded.
     */
    @Override
    public String sdkType() {
        if (sdkStatistics != null && !sdkStatistics.isEmpty()) {
            return sdkStatistics.get(0).sdkType();
        }
        return "";
    }
}
