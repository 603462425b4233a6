/*
 * Gives the game one entry point whose methods forward to a single SDKPresentImpl created with the
 * singleton. pay and login are the only methods with logic of their own: both are synchronized and
 * return early when Utils.isFastDoubleClick reports a repeated tap. requestPermission converts
 * between the int request codes shown to the game and the String codes the presenter uses.
 * Lifecycle methods only reach the presenter when the game calls them from its own Activity
 * callbacks.
 */
package com.fenmevel.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenmevel.core.base.IPresenter;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PermissionHelper;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

public class YLAPI {
    /**
     * Assigned once in the constructor and never replaced here; getmPresenter exposes it for
     * direct use.
     */
    private IPresenter mPresenter;
    private static YLAPI singleton;

    private YLAPI() {
        this.mPresenter = new SDKPresentImpl();
    }

    /**
     * Double creation is prevented by taking the class lock around the null check, so the
     * presenter is also built only once.
     */
    public static YLAPI getInstance() {
        synchronized (YLAPI.class) {
            if (null == singleton) {
                singleton = new YLAPI();
            }
        }

        return singleton;
    }

    public void initSDK(Activity activity, SDKCallBack callback) {
        mPresenter.init(activity, callback);
    }

    /**
     * Expects one of the orientation constants below: 0 for portrait, 1 for landscape, 2 to follow
     * the device.
     */
    public void setScreenOrientation(int screenOrientation) {
        mPresenter.setScreenOrientation(screenOrientation);
    }

    public boolean isLogged() {
        return mPresenter.isLogged();
    }

    public void setLogDebug(boolean open) {
        mPresenter.setDebug(open);
    }


    /**
     * synchronized on the YLAPI instance, so the double-click check and the dispatch cannot
     * interleave between threads. A fast second tap is only logged, and no pay callback fires for
     * it.
     */
    public synchronized void pay(Activity activity, YLPayParams ylPayParams) {
        if (Utils.isFastDoubleClick(activity)) {
            LogUtil.w("click interval is fast");
            return;
        }

        mPresenter.pay(activity, ylPayParams);
    }

    /**
     * Same guard as pay, except that a rejected tap is dropped without a log line.
     */
    public synchronized void login(Activity activity) {
        if (Utils.isFastDoubleClick(activity))
            return;

        mPresenter.login(activity);
    }

    public void switchAccount(Activity activity) {
        mPresenter.switchAccount(activity);
    }

    public void logout(Activity activity) {
        mPresenter.logout(activity);
    }

    public void forceLocalLogout() {
        mPresenter.forceLocalLogout();
    }

    public void exit(Activity activity) {
        mPresenter.exit(activity);
    }

    public void cancleAccount(Activity activity) {
        mPresenter.cancelAccount(activity);
    }

    public YLToken getUserInfo() {
        return mPresenter.getUserInfo();
    }

    public String getPrivacy() {
        return mPresenter.getPrivacy();
    }

    public String getProtocol() {
        return mPresenter.getProtocol();
    }

    /**
     * Public name differs from the presenter's getChannelId, but the value is returned unchanged.
     */
    public int getChid() {
        return mPresenter.getChannelId();
    }

    public int getGameId() {
        return mPresenter.getGameId();
    }

    public String getGameLoginUrl(String ext) {
        return mPresenter.getGameLoginUrl(ext);
    }

    public void onCreate(Activity activity) {
        mPresenter.onCreate(activity);
    }

    public void onStart(Activity activity) {
        mPresenter.onStart(activity);
    }

    public void onPause(Activity activity) {
        mPresenter.onPause(activity);
    }

    public void onResume(Activity activity) {
        mPresenter.onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mPresenter.onNewIntent(activity, intent);
    }

    public void onStop(Activity activity) {
        mPresenter.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mPresenter.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        mPresenter.onRestart(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mPresenter.onConfigurationChanged(activity, newConfig);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        mPresenter.onSaveInstanceState(activity, outState);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    public boolean hasPermission(String permission) {
        return mPresenter.hasPermission(permission);
    }

    /**
     * The int request code becomes a String for the presenter, and the wrapper parses it back. For
     * example, 100 becomes "100", then Integer.valueOf gives 100 to the game's callback.
     */
    public void requestPermission(Activity activity, int requestCode, final PermissionGrantedCallback callback, String... permissions) {
        PermissionHelper.PermissionGrantedCallback granted = null;
        // With a null callback, a null granted listener is passed on, so the game gets no grant
        // notification.
        if (null != callback) {
            granted = new PermissionHelper.PermissionGrantedCallback() {
                @Override
                public void onPermissionGranted(String requestCode, String... permissions) {
                    callback.onPermissionGranted(Integer.valueOf(requestCode));
                }
            };
        }

        mPresenter.requestPermission(activity, String.valueOf(requestCode), granted, null, permissions);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mPresenter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void handleIntent(Activity activity) {
        mPresenter.handleIntent(activity);
    }

    public void submitExtendData(Activity activity, YLUserExtraData data) {
        mPresenter.submitExtendData(activity, data);
    }

    // 广告相关

    /**
     * 加载广告
     *
     * @param params 广告参数
     */
    public void loadAdWithType(ADParams params, ADCallback adCallback, ADDataCallBack dataCallBack) {
        mPresenter.loadAdWithType(params, adCallback, dataCallBack);
    }

    /**
     * 展示激励广告
     */
    public void showRewardVideoAd(Activity context, ADParams adParams, ADCallback adCallback, ADDataCallBack dataCallBack) {
        mPresenter.showRewardVideoAd(context, adParams, adCallback, dataCallBack);
    }

    /**
     * Generic pass-through for actions without a dedicated method; the return value is whatever
     * the presenter returns for that action.
     */
    public Object call(String action, Object... parameters) {
        return mPresenter.call(action, parameters);
    }

    /**
     * Maps to the presenter's register-agreement URL, which may differ from getPrivacy and
     * getProtocol.
     */
    public String getAgreementUrl() {
        return mPresenter.getRegisterAgreementUrl();
    }

    public IPresenter getmPresenter() {
        return mPresenter;
    }

    /**
     * Why the game is being left: USER_REQUEST asks the player to confirm first,
     * ANTI_ADDICTION ends the game without asking.
     */
    public enum ExitReason {
        USER_REQUEST,
        ANTI_ADDICTION
    }

    /**
     * SDK 回调
     */
    public interface SDKCallBack {
        /**
         * 初始化回调
         */
        void onInitResult(int ret);

        /**
         * 登录回调
         *
         * @param ylToken YLToken对象
         */
        void onLoginResult(YLToken ylToken);

        /**
         * 支付结果回调
         */
        void onPayResult(int ret);

        /**
         * 登出回调
         */
        void onLogoutResult(int ret);

        /**
         * 退出SDK回调
         */
        void onExit();

    }

    public interface PermissionGrantedCallback {
        /**
         * Receives the same int code that was given to requestPermission.
         */
        void onPermissionGranted(int requestCode);
    }

    // 屏幕方向
    /**
     * SDK强制竖屏显示
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    /**
     * SDK强制横屏显示
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    /**
     * SDK跟随设备屏幕设置
     */
    public static final int SCREEN_ORIENTATION_AUTO = 2;
}
