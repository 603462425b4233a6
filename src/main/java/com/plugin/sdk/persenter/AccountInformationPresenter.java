/*
 * Presenter contract for phone change and account cancellation; each call carries the
 * AccountInformationView that receives its result.
 */
package com.plugin.sdk.persenter;

import com.plugin.sdk.view.AccountInformationView;

public interface AccountInformationPresenter {

    void loadChangePhone(String oldMobile, String desMobile, String randStr, String vendor, AccountInformationView accountInformationView);

    void loadAccountCancellation(AccountInformationView accountInformationView);
}
