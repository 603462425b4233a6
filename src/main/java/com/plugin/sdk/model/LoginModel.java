/*
 * Model contract for operator phone-number login and channel-plugin login, both answering through
 * OnLoginDetailListener.
 */
package com.plugin.sdk.model;

public interface LoginModel {

    void loadPhoneNumberOperatorLogin(String token, String operator, OnLoginDetailListener listener);

    void loadChannelLogin(String channelPlugin, String subType, String data, OnLoginDetailListener listener);
}
