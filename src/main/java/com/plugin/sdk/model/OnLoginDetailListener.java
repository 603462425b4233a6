/*
 * Receives login replies from ModelImpl. The BaseBean overload of onSuccessChannelLogin unwraps
 * getResult into the UserBean overload, and a null wrapper becomes a null UserBean.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.base.BaseOnDetailListener;

public interface OnLoginDetailListener extends BaseOnDetailListener {

    void onSuccessPhoneNumberOperatorLogin(UserBean bean);

    default void onSuccessChannelLogin(BaseBean<UserBean> bean) {
        onSuccessChannelLogin(bean == null ? null : bean.getResult());
    }

    void onSuccessChannelLogin(UserBean bean);

}
