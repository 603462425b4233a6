package com.plugin.sdk.callback;

/**
 * Channel login, switch and logout results. Every method has an empty default, so a caller
 * overrides only the results it waits for.
 */
public interface LoginCallBack {

    // 登出结果，0 为成功
    default void onLogoutResult(int code) {
    }

    // 取消登录
    default void cancelLogin() {
    }

    // 渠道登录成功，loginJson 交给服务端校验
    default void loginData(String channelId, String channelName, String loginJson) {
    }

    // 切换账号
    default void switchAccount() {
    }

    // 需要服务端校验的数据
    default void verificationData(int payType, String data) {
    }
}
