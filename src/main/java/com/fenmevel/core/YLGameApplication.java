/*
 * Starts the SDK in the host application process and keeps work that needs the privacy agreement
 * until it has been accepted. attachBaseContext forwards to XJSDK. onCreate initialises Utils,
 * suppresses the hidden-API warning dialog, and calls Hooker.hookInstrumentation when agreement is
 * not stored and show_privacy is "0". It then lets the channel initialise and calls
 * ensurePrivacyRuntimeReady only if agreement is already stored. ensurePrivacyRuntimeReady is
 * public and static, so it can also run after onCreate, and an AtomicBoolean limits
 * XJSDK.onApplicationInit to once per process.
 */
package com.fenmevel.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.gzhhuc.GameApplication;
import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.market.IChannle;
import com.fenmevel.core.utils.DeviceInfoCache;
import com.fenmevel.core.utils.Hooker;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;
import com.plugin.sdk.XJSDK;
import com.plugin.sdk.utils.PhoneParameterUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class YLGameApplication extends GameApplication {
    /**
     * compareAndSet lets only the first caller run onApplicationInit, even if two calls race.
     */
    private static final AtomicBoolean SDK_APP_INIT_ONCE = new AtomicBoolean(false);

    /**
     * A null application is logged and nothing else runs.
     * DeviceInfoCache.onPrivacyAgreementAccepted runs on every non-null call, unlike the XJSDK
     * init, which is guarded.
     */
    public static void ensurePrivacyRuntimeReady(Application application) {
        if (application == null) {
            LogUtil.w("PrivacyFlow", "ensurePrivacyRuntimeReady skipped: application null");
            return;
        }
        LogUtil.i("PrivacyFlow", "ensurePrivacyRuntimeReady start");
        DeviceInfoCache.onPrivacyAgreementAccepted(application);
        if (SDK_APP_INIT_ONCE.compareAndSet(false, true)) {
            LogUtil.i("PrivacyFlow", "XJSDK onApplicationInit start");
            XJSDK.getInstance().onApplicationInit(
                    application,
                    PhoneParameterUtils.getInstance().getStatisticsAppId(),
                    PhoneParameterUtils.getInstance().getStatisticsAppName(),
                    PhoneParameterUtils.getInstance().getStatisticsSerialNumber(),
                    PhoneParameterUtils.getInstance().getVestId());
            LogUtil.i("PrivacyFlow", "XJSDK onApplicationInit done");
        } else {
            LogUtil.i("PrivacyFlow", "XJSDK onApplicationInit skipped: already inited");
        }
        LogUtil.i("PrivacyFlow", "ensurePrivacyRuntimeReady end, stats=" + DeviceInfoCache.buildStatsSummary());
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //应用初始化 attachBaseContext
        XJSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because Utils.getContext is used by the privacy checks below.
        Utils.init(this);
        LogUtil.i("PrivacyFlow", "Application onCreate start");
        disableAPIDialog();
        // Both conditions are needed: no stored agreement, and show_privacy meta-data equal to
        // "0".
        if (!YLSharePreferences.isPrivacyAgreement(Utils.getContext()) && Utils.getMeteData("show_privacy").equals("0")) {
            Hooker.hookInstrumentation();
        }
        // Throwable is caught so that a failing channel cannot stop the privacy init that follows.
        try {
            IChannle channle = ChannleFactory.getInstance().CreateChannle();
            LogUtil.d("YJApplication onCreate" + (channle == null ? "" : channle.getChannleId()));
            if (channle instanceof BaseChannle) {
                ((BaseChannle) channle).initApplication(getApplicationContext());
            }
        } catch (Throwable e) {
            LogUtil.e("channel application init failed");
            e.printStackTrace();
        }
        // Read again after channel init, and only a stored agreement leads to the XJSDK and
        // DeviceInfoCache calls.
        boolean privacyAgreementAccepted = YLSharePreferences.isPrivacyAgreement(Utils.getContext());
        LogUtil.i("PrivacyFlow", "Application onCreate privacyAgreed=" + privacyAgreementAccepted);
        if (privacyAgreementAccepted) {
            ensurePrivacyRuntimeReady(this);
        } else {
            LogUtil.i("PrivacyFlow", "Application onCreate skip privacy runtime init");
        }
        LogUtil.i("PrivacyFlow", "Application onCreate end");
    }

    /**
     * On API 28 and above, sets ActivityThread's mHiddenApiWarningShown field to true through
     * reflection; any reflection failure is silently ignored.
     */
    private void disableAPIDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("YJApplication onConfigurationChanged");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.i("YJApplication onTerminate");
    }
}
