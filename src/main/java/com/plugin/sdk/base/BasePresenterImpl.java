/*
 * Serves as the shared listener for model results, forwarding each success or failure to whichever
 * of four view fields fits it. The view fields are protected and are not set here; a view left
 * null makes its callbacks do nothing. Wrapped BaseBean results and plain results reach view
 * methods of the same name. Failures are routed by the request code of the failing call rather
 * than by the error itself. The context field is not read in this class.
 */
package com.plugin.sdk.base;

import android.content.Context;

import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.model.OnAccountInformationDetailListener;
import com.plugin.sdk.model.OnDataLogDetailListener;
import com.plugin.sdk.model.OnLoginDetailListener;
import com.plugin.sdk.model.OnPayDetailListener;
import com.plugin.sdk.model.OnPrivacyUrlDetailListener;
import com.plugin.sdk.view.AccountInformationView;
import com.plugin.sdk.view.LoginView;
import com.plugin.sdk.view.PayView;
import com.plugin.sdk.view.PrivacyUrlView;

public class BasePresenterImpl implements OnDataLogDetailListener, OnPrivacyUrlDetailListener, OnAccountInformationDetailListener, OnLoginDetailListener, OnPayDetailListener {

    /**
     * Each view is optional; every callback checks its view for null before forwarding.
     */
    protected AccountInformationView accountInformationView;
    protected LoginView loginView;
    protected PayView payView;
    protected PrivacyUrlView privacyUrlView;
    protected Context context;

    @Override
    public void onSuccessChannelCreateOrder(BaseBean<PayBean> result) {
        if (payView != null) {
            payView.addChannelCreateOrder(result);
        }
    }

    @Override
    public void onSuccessChannelCreateOrder(PayBean result) {
        if (payView != null) {
            payView.addChannelCreateOrder(result);
        }
    }

    @Override
    public void onSuccessChannelLogin(BaseBean<UserBean> result) {
        if (loginView != null) {
            loginView.addChannelLogin(result);
        }
    }

    @Override
    public void onSuccessChannelLogin(UserBean result) {
        if (loginView != null) {
            loginView.addChannelLogin(result);
        }
    }

    @Override
    public void onSuccessChangePhone(UserBean result) {
        if (accountInformationView != null) {
            accountInformationView.addChangePhone(result);
        }
    }

    @Override
    public void onSuccessChannelOrderNotify(BaseBean<PayBean> result) {
        if (payView != null) {
            payView.addChannelOrderNotify(result);
        }
    }

    @Override
    public void onSuccessChannelOrderNotify(PayBean result) {
        if (payView != null) {
            payView.addChannelOrderNotify(result);
        }
    }

    /**
     * Cancellation carries no data, so the view is only told that it happened.
     */
    @Override
    public void onSuccessAccountCancellation() {
        if (accountInformationView != null) {
            accountInformationView.addAccountCancellation();
        }
    }

    /**
     * A phone number operator login result is delivered to the login view as a token login.
     */
    @Override
    public void onSuccessPhoneNumberOperatorLogin(UserBean result) {
        if (loginView != null) {
            loginView.addTokenLogin(result);
        }
    }

    @Override
    public void onSuccessPrivacyUrl(PackageDetailBean result) {
        if (privacyUrlView != null) {
            privacyUrlView.addPrivacyUrl(result);
        }
    }

    // Routes a failed request to the view that belongs to its request code
    @Override
    public void onFailure(int requestCode, int errorCode, String message) {
        // Codes 2006 and 2007 go to the login view, 3006 and 3007 to the account view, and 4003
        // and 4004 to the pay view; any other code, such as the privacy URL request, is dropped.
        switch (requestCode) {
            case 2006:
            case 2007:
                if (loginView != null) {
                    loginView.onFailure(message);
                }
                break;
            case 3006:
            case 3007:
                if (accountInformationView != null) {
                    accountInformationView.onFailure(message);
                }
                break;
            case 4003:
            case 4004:
                if (payView != null) {
                    // Only the pay view receives the server error code; the login and account
                    // views get the message alone.
                    payView.onFailure(errorCode, message);
                }
                break;
        }
    }
}
