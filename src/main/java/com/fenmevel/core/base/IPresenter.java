/*
 * Contract for the SDK's central presenter. The game calls it to initialise, log in, pay, switch
 * accounts and exit, and the host activity forwards its lifecycle callbacks to it. It also exposes
 * configuration getters, an IConnector for network calls, an action channel through call and
 * dispatchEvent (whose int codes come from ActionCode), permission handling, ads and a typed store
 * of custom data.
 */
package com.fenmevel.core.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLToken;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.utils.PermissionHelper;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

//接口Presenter
//初始化
//登录
//支付
//感知生命周期
public interface IPresenter {
    /**
     * init and init_sdk have the same signature, so the compiler will not catch a call to the
     * wrong one.
     */
    void init(Activity activity,YLAPI.SDKCallBack sdkCallBack);

    void init_sdk(Activity activity,YLAPI.SDKCallBack sdkCallBack);

    void login(Activity activity);

    void pay(Activity activity,YLPayParams ploPayParams);

    void switchAccount(Activity activity);

    void logout(Activity activity);

    void exit(Activity activity);

    void submitExtendData(Activity activity, YLUserExtraData ylUserExtraData);

    //==============getIData===================
    int getGameId();
    String getAppKey();
    String getGameVersion();
    String getChannelKey();

    Bundle getExtra();

    boolean isLogged();

    YLToken getUserInfo();

    String getPrivacy();
    String getProtocol();

    /**
     * Each lifecycle method matches an Activity callback and takes the activity, so the host calls
     * it from its own override, passing itself.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void handleIntent(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);


    void setScreenOrientation(int screenOrientation);

    String getSiteId();

    String getAgentId();

    int getChannelId();

    String getH5WebUrl();

    String getDeviceId();

    /**
     * Both the parameter types and the return type are Object, so nothing is checked at compile
     * time and callers must cast the result.
     */
    Object call(String actionCode, Object... parameters);
    /**
     * @param actionCode actionCode
     * @param sendData extra data
     */

    void dispatchEvent(int actionCode, Bundle sendData);


    //===========TypeConnection,supply channel connector==================
    IConnector openConnection();


    String getRegTime();
    //=============activity related============

    void requestPermission(Activity activity, String intentPermissionName,PermissionHelper.PermissionGrantedCallback permissionGrantedCallback,PermissionHelper.PermissionDeniedCallback permissionDeniedCallback,String... permissions);

    void setDebug(boolean debugMode);

    boolean hasPermission(String permission);

    void clear(boolean sysclear);

    void forceLocalLogout();

    // ---------------广告 begin---------------//
    /**
     * 按{@link ADParams}中的参数加载广告
     */
    void loadAdWithType(ADParams adParams, ADCallback callback, ADDataCallBack adDataCallBack);
    /**
     * 展示激励广告
     *
     * @param activity 激励广告必须传入调用者的Activity引用，广告展示在传入的Activity上
     */
    void showRewardVideoAd(Activity activity, ADParams adParams, ADCallback callback, ADDataCallBack adDataCallBack);
    // ---------------广告 end---------------//

    void setAccount(String account, String password);
    /**
     * Takes the activity plus the same parameters as the platform's permission-result callback, so
     * the host forwards its own override here.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                    int[] grantResults);

    void cancelAccount(Activity activity);
    YLAPI.SDKCallBack getSDKCallBack();

    /**
     * There are two overloads, one with no argument and one taking a suffix; getGameLoginUrl below
     * has only the suffix form.
     */
    String getRegisterAgreementUrl();

    String getRegisterAgreementUrl(String suffix);

    String getGameLoginUrl(String suffix);

    <T> void addCustomData(String name, T value);
    <T> T getCustomData(String name, T defaultValue);

    /**
     * Returns a plain int whose values are not defined in this interface.
     */
    int getLoginType();
}
