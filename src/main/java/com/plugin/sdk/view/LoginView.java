/*
 * Login callbacks that do nothing by default. The BaseBean overload unwraps the result, or passes
 * null for a null wrapper, to the UserBean overload.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.base.BaseView;

public interface LoginView extends BaseView {

    default void addChannelLogin(UserBean bean) {
    }

    default void addTokenLogin(UserBean bean) {
    }

    default void addChannelLogin(BaseBean<UserBean> result) {
        addChannelLogin(result == null ? null : result.getResult());
    }
}
