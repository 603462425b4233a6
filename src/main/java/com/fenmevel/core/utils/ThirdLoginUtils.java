/*
 * A thin facade that forwards third-party login setup to WechatUtils and DouyinUtils, passing the
 * activity and key on unchanged.
 */
package com.fenmevel.core.utils;

import android.app.Activity;

/**
 * 三方登录 SDK 集成
 */
public class ThirdLoginUtils {
    public static void initWechat(Activity act, String appId) {
        WechatUtils.initWechat(act, appId);
    }
    public static void initDouyin(Activity act, String clientKey) {
        DouyinUtils.initDouyin(act, clientKey);
    }
}
