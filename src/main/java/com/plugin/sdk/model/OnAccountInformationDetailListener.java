/*
 * Callbacks for account results: a phone change returns the updated UserBean, while cancellation
 * returns nothing.
 */
package com.plugin.sdk.model;

import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.base.BaseOnDetailListener;

public interface OnAccountInformationDetailListener extends BaseOnDetailListener {

    void onSuccessChangePhone(UserBean bean);

    void onSuccessAccountCancellation();
}
