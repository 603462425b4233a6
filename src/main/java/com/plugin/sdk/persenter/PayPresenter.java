package com.plugin.sdk.persenter;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.view.PayView;

public interface PayPresenter {

    void loadChannelCreateOrder(YLPayParams params, String cpCallBackInfo, PayView payView);

    void loadChannelOrderNotify(String channelOrderNo, String cpCallBackInfo, String payType, PayBean bean, PayView payView);
}
