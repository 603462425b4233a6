/*
 * Model contract for creating a channel order from YLPayParams and for sending its notify data
 * together with the PayBean.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.PayBean;

public interface PayModel {

    void channelCreateOrder(YLPayParams payParams, String channelPlugin, OnPayDetailListener listener);

    void channelOrderNotify(String channelPlugin, String subType, String data, PayBean payBean, OnPayDetailListener listener);
}
