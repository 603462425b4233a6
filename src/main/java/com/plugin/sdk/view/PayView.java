/*
 * Payment callbacks that do nothing by default. Each BaseBean overload unwraps the result, or
 * passes null for a null wrapper, to the PayBean overload. The onFailure overload that takes a
 * code drops the code and forwards only the message.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.base.BaseView;

public interface PayView extends BaseView {
    default void addChannelCreateOrder(PayBean bean) {
    }

    default void addChannelOrderNotify(PayBean bean) {
    }

    default void onFailure(int code, String message) {
        onFailure(message);
    }

    default void addChannelCreateOrder(BaseBean<PayBean> result) {
        addChannelCreateOrder(result == null ? null : result.getResult());
    }

    default void addChannelOrderNotify(BaseBean<PayBean> result) {
        addChannelOrderNotify(result == null ? null : result.getResult());
    }
}
