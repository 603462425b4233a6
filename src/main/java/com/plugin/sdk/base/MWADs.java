/*
 * Declares the ad plugin contract on top of MWPlugin: initialization with report data and ad ids,
 * loading and showing reward video ads with event and data callbacks, link sharing, and Activity
 * lifecycle and result hooks forwarded by the host. Every method has an empty default body, so an
 * implementation overrides only what it supports and the rest do nothing.
 */
package com.plugin.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.plugin.sdk.ADParams;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

public interface MWADs extends MWPlugin {

    /**
     * AD初始化
     */
    default void init(Activity context, ReportData reportData, ADTypeParams adTypeParams) {

    }

    /**
     * 视频广告初始化
     */
    default void loadAdsWithType(ADParams params, ADCallback callback, ADDataCallBack dataCallBack) {
    }

    /**
     * 显示视频广告
     */
    default void showRewardVideoAd(ADParams params, ADCallback callback, ADDataCallBack dataCallBack) {
    }

    /**
     * Takes the same three arguments as loading and showing, and also does nothing by default.
     */
    default void protocolAssignment(ADParams params, ADCallback callback, ADDataCallBack dataCallBack) {
    }

    default void setADCallback(ADCallback callback) {
    }

    default void shareUrl(String title, String desc, String link, String thumb) {
    }

    /**
     * These hooks share the names and arguments of the Activity callbacks so the host can pass
     * each one straight through.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onSaveInstanceState(Bundle outState) {
    }

    default void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
