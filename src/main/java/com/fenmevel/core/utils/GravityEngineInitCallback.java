/*
 * Implements the GravityEngine initialization callback directly against the SDK types. Failure is
 * logged. Success turns on the SDK's outer and inner logging and enables auto-tracking of install,
 * end, crash, screen-view and click events on the instance stored by GravityEngineUtils. The
 * stored instance is cast and dereferenced without a check, so this callback depends on
 * channelInit having already set it.
 */
package com.fenmevel.core.utils;

import android.util.Log;

import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.utils.GELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class GravityEngineInitCallback implements InitializeCallback {
    // 外部类实例引用
    final GravityEngineUtils outer;
    GravityEngineInitCallback(GravityEngineUtils outerInstance) {
        this.outer = outerInstance;
    }

    @Override
    public void onFailed(String s, JSONObject jsonObject) {
        Log.d("GravityEngineUtils", "initialize failed " + s);
    }

    /**
     * Five auto-track types are collected into one list and handed to enableAutoTrack in a single
     * call.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, JSONObject jsonObject1) {
        Log.d("GravityEngineUtils", "initialize success");
        GELog.setEnableLog(true);
        GELog.setEnableLogInner(true);

        List<GravityEngineSDK.AutoTrackEventType> autoTrackEventTypeList = new ArrayList<>();
        autoTrackEventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackEventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_END);
        autoTrackEventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
        autoTrackEventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        autoTrackEventTypeList.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
        ((GravityEngineSDK) GravityEngineUtils.getGravityEngineSDKInstance()).enableAutoTrack(autoTrackEventTypeList);
    }
}
