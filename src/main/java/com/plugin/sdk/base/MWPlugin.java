/*
 * Hooks a plugin can receive at Application start (attachBaseContext, and onApplicationInit with
 * extra args) and across an Activity's life from onCreate to onDestroy. isSupportMethod answers
 * false unless a plugin overrides it.
 */
package com.plugin.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application and activity hooks shared by every plugin kind. Every method has an empty default.
 */
public interface MWPlugin {

    default void attachBaseContext(Application app) {
    }

    default void onApplicationInit(Application app, String... args) {
    }

    /**
     * 插件是否支持该方法
     */
    default boolean isSupportMethod(String methodName) {
        return false;
    }

    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onStart(Activity activity) {
    }

    default void onRestart(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onPause(Activity activity) {
    }

    default void onStop(Activity activity) {
    }

    default void onDestroy(Activity activity) {
    }
}
