/*
 * Presenter contract for channel-plugin login and operator phone-number login, each delivering its
 * result to a LoginView.
 */
package com.plugin.sdk.persenter;

import com.plugin.sdk.view.LoginView;

public interface LoginPresenter {

    void loadChannelLogin(String channelPlugin, String subType, String data, LoginView loginView);

    void loadPhoneNumberOperatorLogin(String desMobile, String randStr, LoginView loginView);
}
