/*
 * A no-op base class for channel plugins. It covers channel init, login, logout and account
 * switching, payment, role and level reports, the GM store, server entry checks, and the
 * Application, Activity and result callbacks a channel may need. No base body calls any callback
 * it receives, so a channel that overrides a method taking a callback must call that callback
 * itself, or the caller never hears back. The MWPlugin lifecycle methods are restated here as
 * plain class methods, and isSupportMethod answers false until it is overridden.
 */
package com.plugin.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.model.PayBean;
import com.plugin.sdk.callback.ExitCallBack;
import com.plugin.sdk.callback.IGmTopupCallback;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.callback.LoginCallBack;
import com.plugin.sdk.callback.PayStatusCallBack;
import com.plugin.sdk.callback.ServerCanEnterCallBack;
import com.plugin.sdk.connector.IRouteLoad;
import com.plugin.sdk.constant.FunctionType;

/**
 * Base of a channel plugin. Every method has an empty body, so a channel overrides only what it
 * supports; string getters answer "".
 */
public abstract class MWChannels implements MWPlugin, IRouteLoad {

    /**
     * 渠道初始化，结果通过 callback 返回
     */
    public void init(Activity context, boolean isDebug, ReportData report, InitCallback init, String... args) {
    }

    /**
     * This overload takes no InitCallback, so the channel has no way to report init success or
     * failure to the caller.
     */
    public void init(Activity context, boolean isDebug, ReportData report, String... args) {
    }

    /**
     * 隐私协议是否已同意
     */
    public void agreementStatus(boolean click) {
    }

    public void login(Activity context, LoginCallBack loginCallBack) {
    }

    public void logout(Activity activity, LoginCallBack callback) {
    }

    public void switchAccountLogin() {
    }

    public void switchAccountLogin(LoginCallBack loginCallBack) {
    }

    /**
     * 上报渠道登录结果（code 为 "0" 表示成功）
     */
    public void reportLoginResult(Activity activity, String code, String msg) {
    }

    /**
     * The base never calls paySuccessful, payFailed or closePay, so a channel without an override
     * leaves a pay request with no outcome at all.
     */
    public void pay(YLPayParams ylPayParams, PayBean payBean, PayStatusCallBack callback) {
    }

    /**
     * The base never calls exit, so on a channel without an override the exit confirmation never
     * arrives.
     */
    public void exitGame(ExitCallBack exitCallBack) {
    }

    public void creatingRole(YLUserExtraData extraData) {
    }

    public void loginRole(YLUserExtraData extraData) {
    }

    public void levelLog(YLUserExtraData extraData) {
    }

    public void onSubmitData(Activity activity, YLUserExtraData extraData) {
    }

    public void openGMStore(FunctionType functionType, Activity activity, IGmTopupCallback callback) {
    }

    public void serverCanEnter(String entry_url, String play_id, ServerCanEnterCallBack back) {
    }

    /**
     * All three string getters answer "", so callers should treat an empty value as not provided.
     */
    public String getCHANNEL_ID() {
        return "";
    }

    public String getRiskControlInfo() {
        return "";
    }

    public String sdkChannelNumber() {
        return "";
    }

    @Override
    public void attachBaseContext(Application app) {
    }

    @Override
    public void onApplicationInit(Application app, String... args) {
    }

    /**
     * Returns false for every name, so a caller checking support sees nothing supported until a
     * channel overrides this.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * These callbacks take no Activity and are declared only here, not in MWPlugin.
     */
    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public void onRestoreInstanceState(Bundle bundle) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
