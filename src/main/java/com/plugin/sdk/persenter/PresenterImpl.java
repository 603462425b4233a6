/*
 * Routes SDK requests from views to model objects that are created on first use. Each load method
 * stores the calling view in a field inherited from the base presenter, creates its model if
 * needed, then calls the model with the request data and this presenter as the last argument. One
 * presenter serves data logging, privacy URL, login, pay and account requests, so all views of one
 * kind share one field and the latest caller replaces the earlier one.
 */
package com.plugin.sdk.persenter;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.base.BasePresenterImpl;
import com.plugin.sdk.model.AccountInformationModel;
import com.plugin.sdk.model.DataLogModel;
import com.plugin.sdk.model.LoginModel;
import com.plugin.sdk.model.ModelImpl;
import com.plugin.sdk.model.PayModel;
import com.plugin.sdk.model.PrivacyUrlModel;
import com.plugin.sdk.view.AccountInformationView;
import com.plugin.sdk.view.LoginView;
import com.plugin.sdk.view.PayView;
import com.plugin.sdk.view.PrivacyUrlView;

import java.util.HashMap;

public class PresenterImpl extends BasePresenterImpl implements DataLogPresenter ,
        PrivacyUrlPresenter,AccountInformationPresenter,LoginPresenter ,PayPresenter{
    /**
     * Each model is created on the first request that needs it and is then reused for the
     * presenter's lifetime; all five are ModelImpl objects built with different constructor
     * arguments.
     */
    private DataLogModel dataLogModel;
    private PayModel payModel;
    private LoginModel loginModel;
    private PrivacyUrlModel privacyUrlModel;
    private AccountInformationModel accountInformationModel;

    @Override
    public void loadChannelCreateOrder(YLPayParams params,String channelPlugin, PayView payView) {
        // The view is stored before the model call, so the field already holds this caller when
        // the model runs; a second pay request replaces the view of the first.
        this.payView = payView;
        if(payModel == null){
            payModel = new ModelImpl(2);
        }
        payModel.channelCreateOrder(params,channelPlugin,this);
    }

    @Override
    public void loadChannelOrderNotify(String channelPlugin,String subType,String data,PayBean bean, PayView payView) {
        this.payView = payView;
        if(payModel == null){
            payModel = new ModelImpl(2);
        }
        payModel.channelOrderNotify(channelPlugin,subType,data,bean,this);
    }

    /**
     * Unlike the other loaders, reporting stores no view, so every view field keeps whatever it
     * held before.
     */
    @Override
    public void loadReport(String event, HashMap<String, String> extendParam) {
        if(dataLogModel == null){
            dataLogModel = new ModelImpl(3);
        }
        dataLogModel.loadReport(event,extendParam,this);
    }

    @Override
    public void loadPrivacyUrl(PrivacyUrlView privacyUrlView) {
        this.privacyUrlView = privacyUrlView;
        if(privacyUrlModel == null){
            privacyUrlModel= new ModelImpl(0);
        }
        privacyUrlModel.loadPrivacyUrl(this);
    }

    @Override
    public void loadChannelLogin(String channelPlugin, String subType, String data, LoginView loginView) {
        this.loginView = loginView;
        if(loginModel == null){
            loginModel = new ModelImpl(1);
        }
        loginModel.loadChannelLogin(channelPlugin, subType, data,this);
    }

    @Override
    public void loadPhoneNumberOperatorLogin(String desMobile, String randStr, LoginView loginView) {
        this.loginView = loginView;
        if(loginModel == null){
            loginModel = new ModelImpl(1);
        }
        loginModel.loadPhoneNumberOperatorLogin(desMobile, randStr, this);
    }

    @Override
    public void loadChangePhone(String oldMobile, String desMobile, String randStr , String vendor ,AccountInformationView accountInformationView) {
        this.accountInformationView = accountInformationView;
        // Built with the same argument as loginModel but as a separate object, so login and
        // account requests never share a model instance.
        if(accountInformationModel == null){
            accountInformationModel = new ModelImpl(1);
        }
        accountInformationModel.changePhone(oldMobile, desMobile, randStr,vendor,this);
    }

    @Override
    public void loadAccountCancellation(AccountInformationView accountInformationView) {
        this.accountInformationView = accountInformationView;
        if(accountInformationModel == null){
            accountInformationModel = new ModelImpl(1);
        }
        accountInformationModel.accountCancellation(this);
    }
}
