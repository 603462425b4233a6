/*
 * Presenter contract for creating a channel order and sending its notify data, each passing the
 * outcome to the given PayView.
 */
package com.plugin.sdk.persenter;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.view.PayView;

public interface PayPresenter {

    void loadChannelCreateOrder(YLPayParams params, String channelPlugin, PayView payView);

    void loadChannelOrderNotify(String channelPlugin, String subType, String data, PayBean bean, PayView payView);
}
