/*
 * Sends every ad call to all plugins that PluginFactory registered for MWADs, held by one eagerly
 * built singleton. attachBaseContext must run first: it replaces the plugin list with the
 * registry's current one, which may be null. onApplicationInit needs only that list, while init
 * marks the instance ready, and most other calls are dropped until it has run. Each plugin
 * receives the same arguments and callbacks, in list order.
 */
package com.plugin.sdk.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.plugin.sdk.ADParams;
import com.plugin.sdk.base.MWADs;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告插件的管理类
 */
public class XJADs implements MWADs {
    /**
     * Starts as an empty list; attachBaseContext replaces it with the list from the registry.
     */
    private List<MWADs> sdkADs;
    private static final XJADs XJ_ADS=new XJADs();
    /**
     * Set only inside init's loop, so it stays false when no plugins were loaded; nothing here
     * sets it back to false.
     */
    private boolean isInit = false;
    private XJADs(){
        sdkADs=new ArrayList<>();
    }

    public static XJADs getInstance(){
        return XJ_ADS;
    }

    @Override
    public void init(Activity activity,ReportData reportData,ADTypeParams adTyPeParams) {
        if (sdkADs==null||sdkADs.isEmpty()){
            return;
        }
        for (MWADs ads : sdkADs) {
            // Set before the plugin is called, so if a plugin's init throws, the instance is still
            // marked ready.
            isInit = true;
            ads.init(activity, reportData, adTyPeParams);
        }
    }

    @Override
    public void attachBaseContext(Application application) {
        if (sdkADs!=null){
            // Clearing does not touch the registry, because getPluginInstance returns a new list
            // on each call.
            sdkADs.clear();
        }
        // This may return null when nothing is registered, which is why every method here checks
        // for null as well as for empty.
        sdkADs=PluginFactory.getPluginInstance(MWADs.class);
        if (sdkADs==null||sdkADs.isEmpty()){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.attachBaseContext(application);
        }
    }

    @Override
    public void showRewardVideoAd(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {
        // Unlike the lifecycle hooks, a request made before init or with no plugins is answered
        // through adCallback with a fixed error, so adCallback must not be null. With two plugins,
        // both are asked to show, each with the same callback.
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            adCallback.onError("暂无广告");
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.showRewardVideoAd(adParams, adCallback, adDataCallBack);
        }
    }

    @Override
    public void loadAdsWithType(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            adCallback.onError("暂无广告");
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.loadAdsWithType(adParams, adCallback, adDataCallBack);
        }
    }

    @Override
    public void setADCallback(ADCallback adCallback) {
        // This is silently ignored before init, and no field here keeps the callback, so it must
        // be set again after init.
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.setADCallback(adCallback);
        }
    }

    @Override
    public void protocolAssignment(ADParams adParams, ADCallback adCallback, ADDataCallBack adDataCallBack) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            adCallback.onError("暂无广告");
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.protocolAssignment(adParams, adCallback, adDataCallBack);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        if(sdkADs==null||sdkADs.isEmpty()){
            return false;
        }
        // Only the first plugin is asked, so with several plugins the answer reflects that one
        // alone.
        return sdkADs.get(0).isSupportMethod(methodName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each lifecycle and result hook below drops the event until init has run; for example, an
        // onCreate that arrives before init never reaches the plugins.
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onNewIntent(intent);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onResume(activity);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onRestoreInstanceState(bundle);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onDestroy(activity);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onCreate(activity, bundle);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onRestart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onStop(activity);
        }
    }

    @Override
    public void onApplicationInit(Application application, String... args) {
        // This is not gated on isInit, so application start-up reaches the plugins once
        // attachBaseContext has loaded them, even before init.
        if (sdkADs==null||sdkADs.isEmpty()){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.onApplicationInit(application, args);
        }
    }

    @Override
    public void shareUrl(String title, String desc, String link, String thumb) {
        // Sharing is dropped before init, and no error is reported.
        if (sdkADs==null||sdkADs.isEmpty()||!isInit){
            return;
        }
        for (MWADs ads : sdkADs) {
            ads.shareUrl(title, desc, link, thumb);
        }
    }
}
