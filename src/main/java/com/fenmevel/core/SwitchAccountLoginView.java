/*
 * When the channel login delivers a user, stores it in YLManager, sends a success YLToken with
 * uid, username and sign straight to YLManager's sdkCallBack on the calling thread, and reports
 * "0" to the channel.
 */
package com.fenmevel.core;

import android.app.Activity;

import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.plugins.XJChannels;
import com.plugin.sdk.view.LoginView;

class SwitchAccountLoginView implements LoginView {

    final Activity activity;

    SwitchAccountLoginView(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void addChannelLogin(UserBean userBean) {
        YLManager.getInstance().setUserBean(userBean);
        YLToken ylToken = new YLToken();
        ylToken.setCode(0);
        ylToken.setUserID(userBean.getUid());
        ylToken.setUsername(userBean.getUsername());
        ylToken.setSign(userBean.getSign());
        YLManager.getInstance().sdkCallBack.onLoginResult(ylToken);
        XJChannels.getInstance().reportLoginResult(activity, "0", "");
    }
}
