/*
 * Contract for a media attribution reporter. It identifies itself by channel id and type, is set
 * up with media settings, and is told about user identity, registration, payments, extra data,
 * logout, pause and resume.
 */
package com.fenmevel.core.market;

import android.app.Activity;

import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PayResultBean;

/**
 * Media attribution reporter chosen by meta-data CHANNLE_TYPE (see ChannleFactory).
 */
public interface IChannle {
    /** The attribution channel id, sent as promotion_id; "" when there is none. */
    String getChannleId();

    /** The media name sent with reports, e.g. "jrtt". */
    String getChannelType();

    void init(Activity activity, BaseMedia baseMedia);

    void setUserUniqueID(String openId);

    void registSuccess();

    void pay(PayResultBean bean);

    void submitExtraData(Activity activity, String... params);

    void onLogout();

    void onPause(Activity activity);

    void onResume(Activity activity);
}
