/*
 * Receives channel payment replies from ModelImpl. Each default BaseBean overload unwraps
 * getResult into the PayBean overload that an implementer must supply, and it passes null when the
 * wrapper itself is null.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.base.BaseOnDetailListener;

public interface OnPayDetailListener extends BaseOnDetailListener {

    default void onSuccessChannelCreateOrder(BaseBean<PayBean> bean) {
        onSuccessChannelCreateOrder(bean == null ? null : bean.getResult());
    }

    void onSuccessChannelCreateOrder(PayBean bean);

    default void onSuccessChannelOrderNotify(BaseBean<PayBean> bean) {
        onSuccessChannelOrderNotify(bean == null ? null : bean.getResult());
    }

    void onSuccessChannelOrderNotify(PayBean bean);
}
