/*
 * Statistics plugin contract that adds init, custom events, registration, role creation, level-up,
 * payment and exit reports to MWPlugin's lifecycle hooks. Nothing is recorded unless a plugin
 * overrides the matching method.
 */
package com.plugin.sdk.base;

import android.app.Activity;

import java.util.HashMap;

/**
 * Contract for a statistics plugin. Every method has an empty default.
 */
public interface MWStatistics extends MWPlugin {

    /**
     * 统计初始化
     */
    default void init(Activity context, boolean isDebug, ReportData report, String... args) {
    }

    /**
     * 自定义事件
     */
    default void action(String eventName, HashMap<String, Object> map) {
    }

    /**
     * 注册
     */
    default void registered(String extra, String status) {
    }

    /**
     * 创建角色
     */
    default void creatingRole(String creatingRole) {
    }

    /**
     * 角色升级
     */
    default void levelLog(int level) {
    }

    /**
     * 支付
     */
    default void pay(String extra, String transactionId, String money, boolean payStatus, int payType, String errorMsg) {
    }

    default void exitGame() {
    }

    /**
     * Returns "" unless a plugin names its type.
     */
    default String sdkType() {
        return "";
    }
}
