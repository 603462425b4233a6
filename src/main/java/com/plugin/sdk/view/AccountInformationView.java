/*
 * View callbacks for account results; phone change has an empty default, while cancellation must
 * be implemented.
 */
package com.plugin.sdk.view;

import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.base.BaseView;

public interface AccountInformationView extends BaseView {

    default void addChangePhone(UserBean bean) {
    }

    void addAccountCancellation();
}
