/*
 * Drives the SDK's main flows for the game: initialization, login, payment, logout, account
 * cancellation, exit, and forwarding of activity lifecycle events. Each flow takes one of two
 * paths, chosen by XJChannels.isPrideVioSDK(): the official path, or a channel-SDK path that runs
 * first and then joins the official activation. Most public entry points first move themselves
 * onto the main thread through postPublicCallToMain. Results this class reports itself go through
 * the notify helpers, which run on the main thread and swallow exceptions thrown by the game
 * callback. Login and pay require mPackageDetailBean, which is only set after activation succeeds.
 * Asynchronous login and pay replies are checked against a login session version from YLManager
 * and the requesting uid, and are dropped when they no longer match.
 */
package com.fenmevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmevel.core.base.IConnector;
import com.fenmevel.core.base.IPresenter;
import com.fenmevel.core.dialog.YJLoginByPhoneDialog;
import com.fenmevel.core.dialog.YJLoginDialog;
import com.fenmevel.core.dialog.YJRegisterByAccountDialog;
import com.fenmevel.core.dialog.YJRegisterByDouyin;
import com.fenmevel.core.dialog.YJRegisterByWechat;
import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.network.callback.DefaultCallback;
import com.fenmevel.core.network.callback.LoginCallback;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.present.PayPresent;
import com.fenmevel.core.utils.CrashReportUtils;
import com.fenmevel.core.utils.DevUtils;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.HeartBeatManager;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.PermissionHelper;
import com.fenmevel.core.utils.ThirdLoginUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YJVersionUpdateService;
import com.fenmevel.core.utils.YLSharePreferences;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.XJSDK;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;
import com.plugin.sdk.callback.ExitCallBack;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.callback.LoginCallBack;
import com.plugin.sdk.callback.PayStatusCallBack;
import com.plugin.sdk.persenter.PresenterImpl;
import com.plugin.sdk.plugins.XJChannels;
import com.plugin.sdk.utils.PhoneParameterUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;
import com.plugin.sdk.view.LoginView;
import com.plugin.sdk.view.PayView;

import java.util.HashMap;
import java.util.Timer;

public class SDKPresentImpl implements IPresenter {

    /**
     * Game callback passed to init and also handed to YLManager. Every notify helper skips
     * delivery while it is null, so any result produced before init stores it is silently lost.
     */
    private YLAPI.SDKCallBack mCallBack;
    /**
     * Handler bound to the main looper. It is used both to re-post public calls made from other
     * threads and to deliver results to the game on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once by finishGame and never reset. After it is set, both exit and finishGame return at
     * once, so cleanup and the process kill cannot start twice.
     */
    private boolean exitStarted;
    /**
     * Activation result from the server. It stays null until init(activity, bean) succeeds. Login
     * and pay refuse to run while it is null, and the privacy, protocol and channel-id getters
     * fall back to "" or 0.
     */
    private PackageDetailBean mPackageDetailBean;

    @Override
    public void init(final Activity activity, YLAPI.SDKCallBack callBack) {
        // When called off the main thread, the same call is posted to the main looper and this
        // invocation returns. The posted run finds itself on the main thread and continues past
        // this check.
        if (postPublicCallToMain(() -> init(activity, callBack))) {
            return;
        }
        CrashReportUtils.init(Utils.getContext());
        SharedPreferencesUtil.init(Utils.getContext());
        mCallBack = callBack;
        // The callback is stored before the activity check, so even the -6 failure below reaches
        // the game.
        YLManager.getInstance().setSdkCallBack(mCallBack);
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            notifyInitResult(-6);
            return;
        }
        YLManager.getInstance().setActivity(activity);

        // The official path activates with the server directly. The channel path first initializes
        // the channel SDK, and initChannelSDK calls initOffical only if that succeeds.
        if (XJChannels.getInstance().isPrideVioSDK()) {
            initOffical(activity);
        } else {
            initChannelSDK(activity);
        }
    }

    private void initOffical(final Activity activity) {
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            notifyInitResult(-6);
            return;
        }
        // Server activation returns the package configuration. All later init steps run inside
        // this asynchronous callback, so the activity is checked again once the reply arrives.
        SDKConnectorImpl.getInstance().activateGame(activity, new RequestCallback<PackageDetailBean>() {
            @Override
            public void onRequestFinished(String msg, PackageDetailBean packageDetailBean) {
                if (!YLManager.getInstance().isActivityAlive(activity)) {
                    notifyInitResult(-6);
                    return;
                }
                if (packageDetailBean != null) {
                    PackageDetailBean.ForceUpdate forceUpdate = packageDetailBean.getForce_update();
                    // A non-zero force-update status shows the update UI first. Init resumes only
                    // when the update service invokes the listener, and the code it passes is
                    // ignored. With status 0 or no force_update section, init continues at once.
                    if (forceUpdate != null && forceUpdate.getStatus() != 0) {
                        YJVersionUpdateService.getInstance().init(activity, new YJVersionUpdateService.OnCallbackListener() {
                            @Override
                            public void callback(int code) {
                                // Ads are set up before the main init, so the ad SDK is configured
                                // by the time the game receives result 0.
                                initXJAD(packageDetailBean, activity);
                                init(activity, packageDetailBean);
                            }
                        }).showUpdate(activity, packageDetailBean.getForce_update());
                    } else {
                        initXJAD(packageDetailBean, activity);
                        init(activity, packageDetailBean);
                    }
                } else {
                    notifyInitResult(-6);
                }
            }
        });
    }

    /**
     * Builds ad parameters from the optional ylh and csj sections of the package bean, then starts
     * the ad SDK. A null bean or a dead activity makes this a no-op without reporting anything, so
     * ad setup never changes the init result.
     */
    private void initXJAD(final PackageDetailBean bean, final Activity activity) {
        if (bean != null) {
            if (!YLManager.getInstance().isActivityAlive(activity)) {
                return;
            }
            ADTypeParams adTypeParams = new ADTypeParams();
            if (bean.getYlh() != null) {
                adTypeParams.setAppId(bean.getYlh().getAppid());
                adTypeParams.setAppKey(bean.getYlh().getAppkey());
                adTypeParams.setRewardVideoId(bean.getYlh().getReward_video_id());
            }
            if (bean.getCsj() != null) {
                adTypeParams.setCsjAppId(bean.getCsj().getAppid());
                adTypeParams.setCsjRewardVideoId(bean.getCsj().getReward_video_id());
            }
            // For chid 13, the csj reward video id is also set as the Huawei reward video id. For
            // chid 16, the csj app id and reward video id plus the package name fill the Xiaomi
            // fields. With no csj section, neither channel gets these values.
            if (bean.getChid() == 13 && bean.getCsj() != null) {
                adTypeParams.setHuaweiRewardVideoId(bean.getCsj().getReward_video_id());
            }
            if (bean.getChid() == 16 && bean.getCsj() != null) {
                adTypeParams.setXiaomiAdAppId(bean.getCsj().getAppid());
                adTypeParams.setXiaomiAdAppName(bean.getName());
                adTypeParams.setXiaomiRewardVideoId(bean.getCsj().getReward_video_id());

            }
            // Runs inline when already on the main thread, otherwise it is posted. The activity is
            // checked again inside because a posted run may execute after the activity is gone.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!YLManager.getInstance().isActivityAlive(activity)) {
                        return;
                    }
                    initAD(activity, adTypeParams);
                }
            });
        }
    }

    /**
     * Finishes initialization from the activation bean. It stores the bean here and in YLManager,
     * initializes the media channel and the gravity engine, saves the WeChat and Douyin login
     * switches, marks init finished, and reports result 0. A null bean reports -6.
     */
    private void init(final Activity activity, final PackageDetailBean packageDetailBean) {
        if (packageDetailBean != null) {
            if (!YLManager.getInstance().isActivityAlive(activity)) {
                notifyInitResult(-6);
                return;
            }
            // Set before result 0 is reported, so login and pay calls made from inside the game's
            // onInitResult already see init as done.
            mPackageDetailBean = packageDetailBean;
            YLManager.getInstance().setPackageDetailBean(packageDetailBean);

            initMedia(activity);

            GravityEngineUtils.getInstance().channelInit(activity, packageDetailBean.getYinli());
            //是否允许微信登录
            SharedPreferencesUtil.setAllowWechatLoginState(packageDetailBean.getAllow_wechat_login());
            // The client is initialized only when the flag is exactly 1 and a non-empty app id is
            // present. The flag itself is stored unconditionally above, so a value of 0 overwrites
            // an earlier allowed state.
            if (packageDetailBean.getAllow_wechat_login() == 1 && packageDetailBean.getWechatapp() != null
                    && !TextUtils.isEmpty(packageDetailBean.getWechatapp().getAppid())) {
                // runOnUiThread keeps the third-party SDK registration on the UI thread even
                // though this method may be running in a network callback.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ThirdLoginUtils.initWechat(activity, packageDetailBean.getWechatapp().getAppid());
                    }
                });
            }
            //是否允许抖音登录
            SharedPreferencesUtil.setAllowDouyinLoginState(packageDetailBean.getAllow_douyinweb_login());
            if (packageDetailBean.getAllow_douyinweb_login() == 1 && packageDetailBean.getDouYinWeb() != null
                    && !TextUtils.isEmpty(packageDetailBean.getDouYinWeb().getAppid())) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ThirdLoginUtils.initDouyin(activity, packageDetailBean.getDouYinWeb().getAppid());
                    }
                });
            }
            // Marked finished immediately before success is reported. No failure branch sets it.
            YLSharePreferences.isInitFinish = true;
            notifyInitResult(0);

        } else {
            notifyInitResult(-6);
        }
    }

    @Override
    public YLAPI.SDKCallBack getSDKCallBack() {
        return mCallBack;
    }

    @Override
    public void login(final Activity activity) {
        if (postPublicCallToMain(() -> login(activity))) {
            return;
        }

        LogUtil.d("******login******");

        // Login before a successful init reports a -100 login result, delivered through
        // notifyLoginFailed.
        if (mPackageDetailBean == null) {
            notifyLoginFailed("please init first");
            return;
        }

        if (!YLManager.getInstance().isActivityAlive(activity)) {
            notifyLoginFailed("activity is invalid");
            return;
        }
        YLManager.getInstance().setActivity(activity);

        // The official path, or the preference flag read by getSDKSP, uses the SDK's own login
        // dialogs. Otherwise login is delegated to the channel SDK and its result is exchanged
        // with the server.
        if (XJChannels.getInstance().isPrideVioSDK() || YLSharePreferences.getSDKSP(activity)) {
            bzLogin(activity);

        } else {
            // Every channel callback below checks this version with isLoginSessionValid and
            // returns early when it is no longer valid, so callbacks from an abandoned login
            // attempt cannot report results.
            final long channelLoginSessionVersion = YLManager.getInstance().beginLoginSession();
            XJChannels.getInstance().login(activity, new LoginCallBack() {
                @Override
                public void switchAccount() {
                    if (!YLManager.getInstance().isLoginSessionValid(channelLoginSessionVersion)) {
                        return;
                    }
                    // A channel-initiated account switch reports logout code 10 without clearing
                    // local account state. onLogoutResult, by contrast, clears first.
                    notifyLogoutResult(10);
                }

                @Override
                public void onLogoutResult(int code) {
                    if (!YLManager.getInstance().isLoginSessionValid(channelLoginSessionVersion)) {
                        return;
                    }
                    clearAccount();
                    notifyLogoutResult(code);
                }

                @Override
                public void cancelLogin() {
                    if (!YLManager.getInstance().isLoginSessionValid(channelLoginSessionVersion)) {
                        return;
                    }
                    // A new session is begun before the cancel is reported, which moves YLManager
                    // off this login's version.
                    YLManager.getInstance().beginLoginSession();
                    YLToken ylToken = new YLToken();
                    ylToken.setCode(-100);
                    ylToken.setMsg("channel login canceled");
                    notifyLoginResult(ylToken);
                    XJChannels.getInstance().reportLoginResult(activity, String.valueOf(-100), "channel login canceled");
                }

                @Override
                public void loginData(String channleuid, String channleusername, String loginString) {
                    if (!YLManager.getInstance().isLoginSessionValid(channelLoginSessionVersion)) {
                        return;
                    }
                    // The channel identity is stored before the server exchange.
                    // channelOrderVerification and pay later read the channel id and name from
                    // YLManager.
                    YLManager.getInstance().setChannelId(channleuid);
                    YLManager.getInstance().setChannelName(channleusername);
                    YLManager.getInstance().setChannelUserData(loginString);

                    PresenterImpl presenterImpl = new PresenterImpl();
                    presenterImpl.loadChannelLogin(channleuid, channleusername, loginString, new LoginView() {

                        @Override
                        public void addChannelLogin(BaseBean<UserBean> userBeanBaseBean) {
                            if (!YLManager.getInstance().isLoginSessionValid(channelLoginSessionVersion)) {
                                return;
                            }
                            // A reply without a result, a uid or a token is routed to onFailure,
                            // so it produces the same -100 result and channel report as a request
                            // failure.
                            UserBean userBean = userBeanBaseBean == null ? null : userBeanBaseBean.getResult();
                            if (userBean == null
                                    || TextUtils.isEmpty(userBean.getUid())
                                    || TextUtils.isEmpty(userBean.getToken())) {
                                onFailure("登录数据异常");
                                return;
                            }
                            // handleLoginSuccessFlow decides whether the login took effect. Only
                            // when it returns true does the channel receive the success report
                            // "0".
                            if (LoginCallback.handleLoginSuccessFlow(userBeanBaseBean, channelLoginSessionVersion)) {
                                XJChannels.getInstance().reportLoginResult(activity, "0", "");
                            }
                        }

                        @Override
                        public void onFailure(String str) {
                            if (!YLManager.getInstance().isLoginSessionValid(channelLoginSessionVersion)) {
                                return;
                            }
                            YLToken ylToken = new YLToken();
                            ylToken.setCode(-100);
                            ylToken.setMsg(str);
                            notifyLoginResult(ylToken);
                            XJChannels.getInstance().reportLoginResult(activity, String.valueOf(-100), str);
                        }
                    });
                }

                @Override
                public void verificationData(int payType, String data) {
                    // Passes an empty PayBean with no session binding: the overload supplies
                    // version 0, which shouldHandlePaySession always accepts.
                    channelOrder(payType, data, new PayBean());
                }
            });
        }
    }

    /**
     * Runs the SDK's own login UI, in this order of priority. An existing logged-in user gets only
     * a toast and no result callback. A cached user with uid and token is auto-logged in. A saved
     * account opens the prefilled login dialog. Otherwise the emulator rule or the first
     * registration type picks the dialog to show.
     */
    private void bzLogin(final Activity activity) {
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            notifyLoginFailed("activity is invalid");
            return;
        }
        YLManager.getInstance().setActivity(activity);

        if (YLManager.getInstance().getUserBean() != null) {
            ToastUtils.toastShow(activity, "当前已登录游戏，请先注销游戏");
            return;
        }

        if (YLManager.getInstance().getPackageDetailBean() == null) {
            ToastUtils.toastShow(activity, "please init frist");
            notifyLoginFailed("please init first");
            return;
        }
        // The cached value is a JSON user bean. Unparseable JSON, or a missing uid or token, falls
        // through to the dialog choices below instead of failing the login.
        String userBeanInfo = YLSharePreferences.getUserBean(activity);
        if (!TextUtils.isEmpty(userBeanInfo)) {
            UserBean userBean = Utils.fromJson(userBeanInfo, UserBean.class);
            LogUtil.d("userbeanInfo loaded");
            if (userBean != null && !TextUtils.isEmpty(userBean.getUid()) && !TextUtils.isEmpty(userBean.getToken())) {
                // Auto-login is handed to LoginPresent with the game callback, and the method
                // returns so no dialog is shown.
                new LoginPresent(activity).autoLogin(userBean.getToken(), userBean.getUid(), getSDKCallBack());
                return;
            } else {
                LogUtil.d("autoLogin ignored: cached user info invalid");
            }
        }
        AccountInfo accountInfo = YLSharePreferences.getAccount(activity);
        if (accountInfo != null) {
            //显示用户名密码输入框
            YJLoginDialog yjLoginDialog = YJLoginDialog.getInstance(activity);
            // The close button is hidden on every dialog this method opens, so the login UI cannot
            // be dismissed without completing it.
            yjLoginDialog.setShowCloseButton(false);
            yjLoginDialog.setAccountText(accountInfo.getName());
            yjLoginDialog.setPasswordText(accountInfo.getPassword());
            yjLoginDialog.show();

        } else {
            PackageDetailBean packageDetailBean = YLManager.getInstance().getPackageDetailBean();
            // An emulator is refused a registration flow when allow_simulate is 0 and gets the
            // plain login dialog. Otherwise fst_reg_type picks the dialog: "accpwd", "wechatapp"
            // or "douyinweb". Any other value, including null, falls back to the phone dialog,
            // which is created with new rather than getInstance.
            if (DevUtils.isEmulator(activity) && packageDetailBean != null
                    && packageDetailBean.getAllow_simulate() == 0) {
                //模拟器不允许
                YJLoginDialog yjLoginDialog = YJLoginDialog.getInstance(activity);
                yjLoginDialog.setShowCloseButton(false);
                yjLoginDialog.show();
            } else if (packageDetailBean != null && (packageDetailBean.getFst_reg_type() != null && packageDetailBean.getFst_reg_type().equals("accpwd"))) {
                //显示首选注册方式
                YJRegisterByAccountDialog yjRegistByAccountDialog = YJRegisterByAccountDialog.getInstance(activity);
                yjRegistByAccountDialog.setShowCloseButton(false);
                yjRegistByAccountDialog.show();

            } else if (packageDetailBean != null && (packageDetailBean.getFst_reg_type() != null && packageDetailBean.getFst_reg_type().equals("wechatapp"))) {
                YJRegisterByWechat yjRegisterByWechat = YJRegisterByWechat.getInstance(activity);
                yjRegisterByWechat.setShowCloseButton(false);
                yjRegisterByWechat.show();
            } else if (packageDetailBean != null && (packageDetailBean.getFst_reg_type() != null && packageDetailBean.getFst_reg_type().equals("douyinweb"))) {
                YJRegisterByDouyin yjRegisterByDouyin = YJRegisterByDouyin.getInstance(activity);
                yjRegisterByDouyin.setShowCloseButton(false);
                yjRegisterByDouyin.show();
            } else {
                //显示手机号输入框
                YJLoginByPhoneDialog yjLoginByPhoneDialog = new YJLoginByPhoneDialog(activity);
                yjLoginByPhoneDialog.setShowCloseButton(false);
                yjLoginByPhoneDialog.show();
            }
        }
    }

    // payType 0: poll the order status, 1: verify the order with the server first
    public void channelOrder(int payType, String data, PayBean payBean) {
        // Public entry point without session binding: version 0 and a null uid make every
        // shouldHandlePaySession check pass.
        channelOrder(payType, data, payBean, 0L, null);
    }

    /**
     * Dispatches a channel's pay report after the session check: type 1 goes to server
     * verification, type 0 to order polling, and any other type reports -150.
     */
    private void channelOrder(int payType, String data, PayBean payBean, long sessionVersion, String requestUid) {
        if (!shouldHandlePaySession(sessionVersion, requestUid)) {
            return;
        }
        switch (payType) {
            case 1:
                channelOrderVerification(data, payBean, sessionVersion, requestUid);
                break;
            case 0:
                checkingOrder(payBean, sessionVersion, requestUid);
                break;
            default:
                notifyPayResult(-150);
                break;
        }

    }

    public void channelOrderVerification(String data, PayBean payBean) {
        // Unbound public overload, gated the same way as channelOrder's public form.
        channelOrderVerification(data, payBean, 0L, null);
    }

    /**
     * Asks the server to confirm a channel order, using the channel id and name stored at login.
     * It needs an out_trade_no; without one it reports -150. Both server reply forms converge on
     * handleChannelOrderNotify, and each step re-checks the session because the reply is
     * asynchronous.
     */
    private void channelOrderVerification(String data, PayBean payBean, long sessionVersion, String requestUid) {
        if (!shouldHandlePaySession(sessionVersion, requestUid)) {
            return;
        }
        if (payBean == null || TextUtils.isEmpty(payBean.getOut_trade_no())) {
            notifyPayResult(-150);
            return;
        }
        new PresenterImpl().loadChannelOrderNotify(YLManager.getInstance().getChannelId()
                , YLManager.getInstance().getChannelName(), data, payBean, new PayView() {
                    @Override
                    public void addChannelOrderNotify(PayBean payBeanResult) {
                        if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                            return;
                        }
                        // This reply form has no BaseBean, so handlePayLimit and
                        // isPayServerFailure both return false and the result is decided by
                        // pay_status alone. A status other than 1 then maps to -150 through
                        // getPayFailureCode(null).
                        handleChannelOrderNotify(null, payBeanResult);
                    }

                    @Override
                    public void addChannelOrderNotify(BaseBean<PayBean> baseBean) {
                        if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                            return;
                        }
                        handleChannelOrderNotify(baseBean, baseBean == null ? null : baseBean.getResult());
                    }

                    private void handleChannelOrderNotify(BaseBean<PayBean> baseBean, PayBean result) {
                        if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                            return;
                        }
                        // Checks run in a fixed order: the 12000 limit shows a dialog and reports
                        // nothing, then a server error code is reported as is, then pay_status 1
                        // starts polling. For example, code 200 with pay_status 2 is not a server
                        // failure, and getPayFailureCode turns 200 into -150.
                        if (handlePayLimit(baseBean)) {
                            return;
                        }
                        if (isPayServerFailure(baseBean)) {
                            notifyPayResult(getPayFailureCode(baseBean));
                            return;
                        }

                        if (result != null && result.getPay_status() == 1) {
                            checkingOrder(payBean, sessionVersion, requestUid);
                        } else if (result != null) {
                            int resultcode = getPayFailureCode(baseBean);
                            notifyPayResult(resultcode);
                        } else {
                            notifyPayResult(-150);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                            return;
                        }
                        // Error code 12000 shows the server message, or a default text, in a
                        // dialog and deliberately reports no pay result.
                        if (code == 12000) {
                            String message = TextUtils.isEmpty(msg) ? "当前账号暂不支持支付" : msg;
                            YLManager.getInstance().showMessageDialog(YLManager.getInstance().getActivity(), message, true, null);
                            return;
                        }
                        notifyPayResult(code);
                    }
                });
    }

    public void checkingOrder(PayBean payBean) {
        checkingOrder(payBean, 0L, null);
    }

    /**
     * Polls the order until PayTimerTask stops. A missing out_trade_no returns silently. A
     * session-bound call also needs a logged-in user with a uid. Unbound calls may pass a null uid
     * to the task.
     */
    private void checkingOrder(PayBean payBean, long sessionVersion, String requestUid) {
        if (!shouldHandlePaySession(sessionVersion, requestUid)) {
            return;
        }
        if (payBean == null || TextUtils.isEmpty(payBean.getOut_trade_no())) {
            return;
        }
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (sessionVersion > 0 && (userBean == null || TextUtils.isEmpty(userBean.getUid()))) {
            return;
        }
        // Each call creates its own Timer, which is handed to the task together with the order
        // number. clearAccount stops all of them through cancelAllRunningTasks.
        Timer timer = new Timer();
        PayTimerTask timerTask = new PayTimerTask(timer, payBean.getOut_trade_no(), userBean == null ? null : userBean.getUid());
        if (timerTask.isActive()) {
            // First check runs immediately, then every 10 * 1000 = 10,000 ms. The timer is
            // scheduled only if the task reports itself active after construction.
            timer.schedule(timerTask, 0, 10 * 1000);
        }
    }

    @Override
    public void switchAccount(final Activity activity) {
        if (postPublicCallToMain(() -> switchAccount(activity))) {
            return;
        }

        LogUtil.d("******switchAccount******");
        // On the official path, switching accounts is simply a logout with result 0. The channel
        // path uses the channel's own switch flow.
        if (XJChannels.getInstance().isPrideVioSDK()) {
            logout(activity);
        } else {
            try {
                XJChannels.getInstance().switchAccountLogin(new LoginCallBack() {
                    @Override
                    public void onLogoutResult(int code) {
                        // Only code 0 clears local state, and it reports 10, the same code a
                        // channel-initiated switch gives. Other codes are forwarded without
                        // clearing.
                        if (code == 0) {
                            clearAccount();
                            notifyLogoutResult(10);
                        } else {
                            notifyLogoutResult(code);
                        }
                    }

                    @Override
                    public void cancelLogin() {
                        // A canceled switch is only logged. The game receives no callback, and the
                        // current account stays logged in.
                        LogUtil.d("switchAccount canceled");
                    }

                    @Override
                    public void loginData(String channleuid, String channleusername, String loginString) {
                        // The new channel user arrives here. The old account is cleared and
                        // reported as logout 10 before the new identity is stored and a fresh
                        // login session begins. The server exchange then follows the same
                        // validation and reporting as in login.
                        clearAccount();
                        notifyLogoutResult(10);

                        YLManager.getInstance().setChannelId(channleuid);
                        YLManager.getInstance().setChannelName(channleusername);
                        YLManager.getInstance().setChannelUserData(loginString);

                        final long loginSessionVersion = YLManager.getInstance().beginLoginSession();
                        PresenterImpl presenterImpl = new PresenterImpl();
                        presenterImpl.loadChannelLogin(channleuid, channleusername, loginString, new LoginView() {
                            @Override
                            public void addChannelLogin(BaseBean<UserBean> userBeanBaseBean) {
                                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
                                    return;
                                }
                                UserBean userBean = userBeanBaseBean == null ? null : userBeanBaseBean.getResult();
                                if (userBean == null
                                        || TextUtils.isEmpty(userBean.getUid())
                                        || TextUtils.isEmpty(userBean.getToken())) {
                                    onFailure("login data invalid");
                                    return;
                                }
                                // 这里处理登录成功的逻辑
                                if (LoginCallback.handleLoginSuccessFlow(userBeanBaseBean, loginSessionVersion)) {
                                    XJChannels.getInstance().reportLoginResult(activity, "0", "");
                                }
                            }

                            @Override
                            public void onFailure(String str) {
                                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
                                    return;
                                }
                                YLToken ylToken = new YLToken();
                                ylToken.setCode(-100);
                                ylToken.setMsg(str);
                                notifyLoginResult(ylToken);
                                XJChannels.getInstance().reportLoginResult(activity, String.valueOf(-100), str);
                            }
                        });
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                // Any throwable from the channel SDK during the switch reports logout -250.
                notifyLogoutResult(-250);
            }
        }
    }

    @Override
    public void logout(final Activity activity) {
        if (postPublicCallToMain(() -> logout(activity))) {
            return;
        }

        LogUtil.d("******logout******");

        // The official logout is purely local: state is cleared and result 0 is reported. No
        // server call is made.
        if (XJChannels.getInstance().isPrideVioSDK()) {
            clearAccount();
            notifyLogoutResult(0);

        } else {
            try {
                XJChannels.getInstance().logout(activity, new LoginCallBack() {
                    @Override
                    public void onLogoutResult(int code) {
                        // The channel decides the outcome. Only code 0 clears local state; other
                        // codes are forwarded unchanged, with the account still in place.
                        if (code == 0) {
                            clearAccount();
                            notifyLogoutResult(0);
                        } else {
                            notifyLogoutResult(code);
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();

                notifyLogoutResult(-250);
            }
        }
    }

    /**
     * Tears down the logged-in state. Heartbeat and all pay polling stop before YLManager forgets
     * the user, so no poll runs against a cleared session. The channel's onLogout is called last,
     * and a failure there is logged and ignored because local cleanup has already finished.
     */
    private void clearAccount() {
        HeartBeatManager.getInstance().stop();
        PayTimerTask.cancelAllRunningTasks();
        YLManager.getInstance().dismissTransientUi();
        YLManager.getInstance().clear();
        YLManager.getInstance().hideFloat();
        try {
            ChannleFactory.getInstance().CreateChannle().onLogout();
        } catch (Throwable e) {
            LogUtil.e("channel onLogout failed");
            e.printStackTrace();
        }
    }

    /**
     * Returns true for server code 12000 after showing the server message, or a default text when
     * it is empty. Callers then stop without reporting a pay result.
     */
    private boolean handlePayLimit(BaseBean<PayBean> baseBean) {
        if (baseBean != null && baseBean.getCode() == 12000) {
            String message = baseBean.getMsg();
            if (TextUtils.isEmpty(message)) {
                message = "当前账号暂不支持支付";
            }
            YLManager.getInstance().showMessageDialog(YLManager.getInstance().getActivity(), message, true, null);
            return true;
        }
        return false;
    }

    /**
     * Maps a reply to the code passed to onPayResult. A null reply, or one whose code is 0 or 200
     * even though the payment did not go through, becomes -150. Any other server code, for example
     * 5001, is passed on unchanged.
     */
    private int getPayFailureCode(BaseBean<PayBean> baseBean) {
        if (baseBean == null) {
            return -150;
        }
        int code = baseBean.getCode();
        if (code == 0 || code == 200) {
            return -150;
        }
        return code;
    }

    /**
     * A null reply is not treated as a server failure, so callers go on to inspect the result bean
     * instead. Codes 0 and 200 count as success.
     */
    private boolean isPayServerFailure(BaseBean<PayBean> baseBean) {
        if (baseBean == null) {
            return false;
        }
        int code = baseBean.getCode();
        return code != 0 && code != 200;
    }

    /**
     * All notify helpers share this pattern: they run on the main thread, skip delivery while
     * mCallBack is null, and catch whatever the game's callback throws.
     */
    private void notifyInitResult(final int resultCode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    safeSdkCallback(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onInitResult(resultCode);
                        }
                    });
                }
            }
        });
    }

    private void notifyLoginResult(final YLToken ylToken) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    // A null token is replaced with a -100 "request failed" token, so the game
                    // never receives null.
                    if (ylToken == null) {
                        YLToken result = new YLToken();
                        result.setCode(-100);
                        result.setMsg("request failed");
                        safeLoginResult(result);
                    } else {
                        safeLoginResult(ylToken);
                    }
                }
            }
        });
    }

    private void notifyLoginFailed(String msg) {
        YLToken result = new YLToken();
        result.setCode(-100);
        result.setMsg(msg);
        notifyLoginResult(result);
    }

    private void notifyLogoutResult(final int resultCode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    safeSdkCallback(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onLogoutResult(resultCode);
                        }
                    });
                }
            }
        });
    }

    private void notifyPayResult(final int resultCode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    safeSdkCallback(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onPayResult(resultCode);
                        }
                    });
                }
            }
        });
    }

    private void notifyExit() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) {
                    safeSdkCallback(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onExit();
                        }
                    });
                }
            }
        });
    }

    private void safeLoginResult(final YLToken ylToken) {
        safeSdkCallback(new Runnable() {
            @Override
            public void run() {
                mCallBack.onLoginResult(ylToken);
            }
        });
    }

    /**
     * Runs the callback and prints any Throwable instead of propagating it, so an exception in the
     * game's handler cannot abort the SDK flow that reported the result.
     */
    private void safeSdkCallback(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On the main thread the runnable runs synchronously. For example, in init the game's
     * onInitResult(0) runs before init returns. From other threads it is queued on the main
     * looper.
     */
    private void postToMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Returns false on the main thread, and the caller continues. Otherwise it posts the caller's
     * own call and returns true, and the caller stops. The posted call re-enters on the main
     * thread, where this returns false, so the body runs once and only on the main thread.
     */
    private boolean postPublicCallToMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        mainHandler.post(runnable);
        return true;
    }

    @Override
    public void forceLocalLogout() {
        // Clears local state and reports 0 without involving the channel SDK, whichever path is
        // active.
        if (postPublicCallToMain(this::forceLocalLogout)) {
            return;
        }
        clearAccount();
        notifyLogoutResult(0);
    }

    @Override
    public void exit(Activity activity) {
        exit(activity, YLAPI.ExitReason.USER_REQUEST);
    }

    public void exit(final Activity activity, YLAPI.ExitReason exitReason) {
        if (postPublicCallToMain(() -> exit(activity, exitReason))) {
            return;
        }

        // Once finishGame has started, every later exit request is ignored.
        if (exitStarted) {
            return;
        }
        // The ANTI_ADDICTION reason skips both the confirmation dialog and the activity check.
        // finishGame falls back to YLManager's activity when the given one is null.
        if (exitReason == YLAPI.ExitReason.ANTI_ADDICTION) {
            finishGame(activity);
            return;
        }
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        LogUtil.d("user requested game exit");
        if (XJChannels.getInstance().isPrideVioSDK()) {
            // Official exit asks for confirmation in a dialog that cannot be canceled by back
            // press or by touching outside it. Only the positive button calls finishGame; the
            // negative button just closes the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("退出游戏")
                    .setMessage("确定退出游戏吗")
                    .setCancelable(false)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishGame(activity);
                        }
                    }).setNegativeButton("再玩一会", null).create();
            alertDialog.setCanceledOnTouchOutside(false);
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The channel path clears the account and sends onExit once the channel reports
                // exit, but it does not kill the process. A throwing channel SDK leads to the same
                // cleanup and onExit.
                XJChannels.getInstance().exitGame(new ExitCallBack() {
                    @Override
                    public void exit() {
                        clearAccount();
                        notifyExit();
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
                clearAccount();
                notifyExit();
            }
        }
    }

    /**
     * Ends the game. It runs cleanup, then onExit, then finishAndRemoveTask, and finally kills the
     * process; each step sits in a finally so a failure in one still reaches the next. Because
     * exit runs on the main thread, notifyExit calls onExit synchronously before the kill.
     */
    private void finishGame(Activity activity) {
        if (exitStarted) {
            return;
        }
        exitStarted = true;
        if (activity == null) {
            activity = YLManager.getInstance().getActivity();
        }
        LogUtil.d("game exit started");
        try {
            clearAccount();
        } catch (Throwable e) {
            LogUtil.e("game exit account cleanup failed");
            e.printStackTrace();
        } finally {
            // the process is always killed, whatever fails on the way
            try {
                notifyExit();
            } finally {
                try {
                    if (activity != null && !activity.isDestroyed()) {
                        activity.finishAndRemoveTask();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        }
    }

    @Override
    public void cancelAccount(final Activity activity) {
        // Closes the user's account on the server after confirmation. It requires a logged-in user
        // with a uid, and it captures that uid and the current session version first. A reply
        // arriving after the session changed, or after the user changed, is dropped.
        if (postPublicCallToMain(() -> cancelAccount(activity))) {
            return;
        }

        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
            ToastUtils.toastShow(activity, "请先登录游戏");
            return;
        }
        final String requestUid = userBean.getUid();
        final long loginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
        Dialog dialog = new AlertDialog.Builder(activity).setTitle("确定注销？")
                .setMessage("您确定注销该账号吗？\n注销后将不能使用，如需恢复账号联系客服")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SDKConnectorImpl.getInstance().cancleAccount(new DefaultCallback() {
                            @Override
                            public void onResult(String msg, BaseBean bean) {
                                UserBean currentUser = YLManager.getInstance().getUserBean();
                                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)
                                        || currentUser == null
                                        || !TextUtils.equals(requestUid, currentUser.getUid())) {
                                    return;
                                }
                                // Server code 200 triggers the normal logout for the active path.
                                // Any other reply only shows the server message, or a default
                                // text, and keeps the user logged in.
                                if (bean != null && bean.getCode() == 200) {
                                    logout(activity);
                                } else {
                                    String message = bean != null && !TextUtils.isEmpty(bean.getMsg())
                                            ? bean.getMsg()
                                            : "注销失败";
                                    ToastUtils.toastShow(activity, message);
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        try {
            // The activity is checked again right before show, and any exception from show is
            // printed rather than thrown.
            if (YLManager.getInstance().isActivityAlive(activity)) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void submitExtendData(final Activity activity, final YLUserExtraData data) {
        // Forwards role or extra data. Null data and types outside isReportableExtraData are
        // ignored. Type 3 marks game entry for the heartbeat. Accepted data is stored in YLManager
        // and sent to the server, and on the channel path it also goes to the channel SDK when the
        // activity is alive.
        if (postPublicCallToMain(() -> submitExtendData(activity, data))) {
            return;
        }
        if (data == null) {
            LogUtil.d("submitExtendData extraData is null");
            return;
        }
        LogUtil.d(data.toString());
        //submitData
        if (!isReportableExtraData(data)) {
            LogUtil.d("submitExtendData1 ignored:" + data.getDataType());
            return;
        }
        if (data.getDataType() == 3) {
            HeartBeatManager.getInstance().markEnterGame();
        }
        YLManager.getInstance().setYLUserExtraData(data);
        new LoginPresent(activity).submitData(data);

        if (!XJChannels.getInstance().isPrideVioSDK() && YLManager.getInstance().isActivityAlive(activity)) {
            LogUtil.d("submitExtendData3 ignored:" + data.getDataType());
            XJChannels.getInstance().onSubmitData(activity, data);
        }
    }

    /**
     * Accepts only data types 1 through 7 and 1000. For example, 0 or 8 returns false and the data
     * is dropped.
     */
    private boolean isReportableExtraData(YLUserExtraData data) {
        if (data == null) {
            return false;
        }
        int dataType = data.getDataType();
        return dataType == 1
                || dataType == 3
                || dataType == 2
                || dataType == 4
                || dataType == 5
                || dataType == 6
                || dataType == 7
                || dataType == 1000;
    }

    /**
     * Starts a payment. Missing init, no logged-in user, a dead activity or null params each
     * report -150. The official path hands the order to PayPresent. The channel path has the
     * server create the order, saves it, launches the channel's pay UI, and binds every later
     * callback to the current session and uid.
     */
    @Override
    public void pay(final Activity activity, final YLPayParams ylPayParams) {
        if (postPublicCallToMain(() -> pay(activity, ylPayParams))) {
            return;
        }
        //init?
        if (mPackageDetailBean == null) {
            LogUtil.d("please init first");
            notifyPayResult(-150);
            return;
        }
        //登录
        if (YLManager.getInstance().getUserBean() == null) {
            LogUtil.d("please login frist");
            notifyPayResult(-150);
            return;
        }
        //activity
        if (!YLManager.getInstance().isActivityAlive(activity) || ylPayParams == null) {
            LogUtil.d("pay activity or params is null");
            notifyPayResult(-150);
            return;
        }
        YLManager.getInstance().setActivity(activity);
        if (XJChannels.getInstance().isPrideVioSDK() || YLSharePreferences.getSDKSP(activity)) {
            if (YLManager.getInstance().getUserBean() == null) {
                ToastUtils.toastShow(activity, "请先登录游戏");
                notifyPayResult(-150);
                return;
            }
            PayPresent present = new PayPresent(activity);
            present.getPayOrder(ylPayParams);
        } else {
            final UserBean userBean = YLManager.getInstance().getUserBean();
            if (userBean == null || TextUtils.isEmpty(userBean.getUid())) {
                notifyPayResult(-150);
                return;
            }

            // Captured before the asynchronous order request, so replies arriving after a logout
            // or a different login are recognized by isSamePaySession and ignored.
            final String requestUid = userBean.getUid();
            final long sessionVersion = YLManager.getInstance().getLoginSessionVersion();
            PresenterImpl presenterImpl = new PresenterImpl();
            presenterImpl.loadChannelCreateOrder(ylPayParams, YLManager.getInstance().getChannelId(), new PayView() {

                @Override
                public void addChannelCreateOrder(BaseBean<PayBean> reuslt) {
                    if (!isSamePaySession(sessionVersion, requestUid)) {
                        return;
                    }
                    if (handlePayLimit(reuslt)) {
                        return;
                    }
                    if (isPayServerFailure(reuslt)) {
                        notifyPayResult(getPayFailureCode(reuslt));
                        return;
                    }
                    PayBean payBean = reuslt == null ? null : reuslt.getResult();
                    if (payBean == null) {
                        notifyPayResult(getPayFailureCode(reuslt));
                        return;
                    }
                    // The user may have logged out while the order was being created. In that case
                    // -150 is reported and the channel pay UI is never opened.
                    if (YLManager.getInstance().getUserBean() == null) {
                        notifyPayResult(-150);
                        return;
                    }
                    // The order number is saved under the requesting uid before the channel pay UI
                    // opens.
                    YLSharePreferences.savePayOrder(Utils.getContext(), requestUid, payBean.getOut_trade_no());
                    XJChannels.getInstance().pay(ylPayParams, payBean
                            , sdkPayStatusCallBack(payBean, sessionVersion, requestUid));
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (!isSamePaySession(sessionVersion, requestUid)) {
                        return;
                    }
                    if (code == 12000) {
                        String message = TextUtils.isEmpty(msg) ? "当前账号暂不支持支付" : msg;
                        YLManager.getInstance().showMessageDialog(activity, message, true, null);
                        return;
                    }
                    notifyPayResult(code);
                }
            });
        }
    }

    /**
     * True only when the captured session version is still valid and the current user's uid equals
     * the captured uid. TextUtils.equals also matches two nulls.
     */
    private boolean isSamePaySession(long sessionVersion, String requestUid) {
        UserBean currentUser = YLManager.getInstance().getUserBean();
        return YLManager.getInstance().isLoginSessionValid(sessionVersion)
                && currentUser != null
                && TextUtils.equals(requestUid, currentUser.getUid());
    }

    public PayStatusCallBack sdkPayStatusCallBack(PayBean payBean) {
        // Unbound public overload: with version 0, every callback is handled regardless of the
        // current session.
        return sdkPayStatusCallBack(payBean, 0L, null);
    }

    private boolean shouldHandlePaySession(long sessionVersion, String requestUid) {
        // A version of 0 or less marks an unbound call, which is always handled. For example,
        // channelOrder's public form passes 0 and skips the user check entirely. Any positive
        // version must match the current session and uid.
        return sessionVersion <= 0 || isSamePaySession(sessionVersion, requestUid);
    }

    /**
     * Translates the channel's pay outcome: success starts server polling, failure reports -150, a
     * user close reports -152, and verification data goes through channelOrder. All of these stay
     * bound to the same session and uid.
     */
    private PayStatusCallBack sdkPayStatusCallBack(PayBean payBean, long sessionVersion, String requestUid) {
        return new PayStatusCallBack() {
            @Override
            public void paySuccessful() {
                if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                    return;
                }
                checkingOrder(payBean, sessionVersion, requestUid);
            }

            @Override
            public void payFailed() {
                if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                    return;
                }
                notifyPayResult(-150);
            }

            @Override
            public void closePay() {
                if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                    return;
                }
                //客户取消支付
                notifyPayResult(-152);
            }

            @Override
            public void verificationData(int payType, String data) {
                if (!shouldHandlePaySession(sessionVersion, requestUid)) {
                    return;
                }
                channelOrder(payType, data, payBean, sessionVersion, requestUid);
            }
        };
    }

    /**
     * 获取用户是否登录的状态
     */
    @Override
    public boolean isLogged() {
        return YLManager.getInstance().getUserBean() != null;
    }

    /**
     * 1、GameActivity的onCreat调用
     */
    @Override
    public void onCreate(final Activity activity) {
        if (postPublicCallToMain(() -> onCreate(activity))) {
            return;
        }

        // Lifecycle forwarding to XJSDK catches every Throwable, so a failing plugin cannot crash
        // the game's activity callback. A null activity skips the call, and the Bundle argument is
        // passed as null.
        if (activity == null) return;
        try {
            XJSDK.getInstance().onCreate(activity, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 2、重写GameActivity的onActivityResult
     */
    @Override
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (postPublicCallToMain(() -> onActivityResult(activity, requestCode, resultCode, data))) {
            return;
        }

        // The pickers' results also go to YLManager: 50000 for the customer-service dialog, 1001 for the
        // web sidebar. Every result is still forwarded to XJSDK.
        if (requestCode == 50000 || requestCode == 1001) {
            // Only the YLManager forward needs a live activity. XJSDK receives the result even
            // when the activity is gone.
            if (YLManager.getInstance().isActivityAlive(activity)) {
                YLManager.getInstance().setonActivityResult(activity, requestCode, resultCode, data);
            }
        }
        try {
            XJSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(final Activity activity) {
        if (postPublicCallToMain(() -> onStart(activity))) {
            return;
        }

        if (activity == null) return;
        try {
            XJSDK.getInstance().onStart(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 3、重写GameActivity的onPause
     */
    @Override
    public void onPause(final Activity activity) {
        if (postPublicCallToMain(() -> onPause(activity))) {
            return;
        }

        if (activity == null) return;
        try {
            XJSDK.getInstance().onPause(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The channel gets onPause in its own try block, so a failure inside XJSDK does not keep
        // it from being called.
        try {
            ChannleFactory.getInstance().CreateChannle().onPause(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 4、重写GameActivity的onResume
     */
    @Override
    public void onResume(final Activity activity) {
        if (postPublicCallToMain(() -> onResume(activity))) {
            return;
        }

        if (activity == null) return;
        try {
            XJSDK.getInstance().onResume(activity);
            // PermissionHelper.onResume shares the try with XJSDK, so it is skipped when
            // XJSDK.onResume throws. The channel's onResume is guarded separately.
            PermissionHelper.getInstance(activity).onResume(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            ChannleFactory.getInstance().CreateChannle().onResume(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 5、重写GameActivity的 onNewintent
     */
    @Override
    public void onNewIntent(final Activity activity, final Intent newIntent) {
        if (postPublicCallToMain(() -> onNewIntent(activity, newIntent))) {
            return;
        }

        // Only the intent is null-checked here. The activity is not used.
        if (newIntent == null) return;
        try {
            XJSDK.getInstance().onNewIntent(newIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop(final Activity activity) {
        if (postPublicCallToMain(() -> onStop(activity))) {
            return;
        }

        if (activity == null) return;
        try {
            XJSDK.getInstance().onStop(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(final Activity activity) {
        if (postPublicCallToMain(() -> onDestroy(activity))) {
            return;
        }

        if (activity == null) return;
        try {
            XJSDK.getInstance().onDestroy(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestart(final Activity activity) {
        if (postPublicCallToMain(() -> onRestart(activity))) {
            return;
        }

        if (activity == null) return;
        try {
            XJSDK.getInstance().onRestart(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(final Activity activity, final Configuration newConfig) {
        if (postPublicCallToMain(() -> onConfigurationChanged(activity, newConfig))) {
            return;
        }

        if (newConfig == null) return;
        try {
            XJSDK.getInstance().onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(final Activity activity, final Bundle outState) {
        if (postPublicCallToMain(() -> onSaveInstanceState(activity, outState))) {
            return;
        }

        if (outState == null) return;
        try {
            XJSDK.getInstance().onSaveInstanceState(outState);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean hasPermission(String permission) {
        // Uses the application context, so it can be called before any activity is registered.
        return PermissionHelper.getInstance(Utils.getContext()).hasPermission(Utils.getContext(), permission);
    }

    @Override
    public void requestPermission(final Activity activity, final String permissionDescription, final PermissionHelper.PermissionGrantedCallback permissionGrantedCallback, final PermissionHelper.PermissionDeniedCallback permissionDeniedCallback, final String... permissions) {
        if (postPublicCallToMain(() -> requestPermission(activity, permissionDescription, permissionGrantedCallback, permissionDeniedCallback, permissions))) {
            return;
        }

        PermissionHelper.getInstance(Utils.getContext()).requestPermission(activity, permissionDescription, permissionGrantedCallback, permissionDeniedCallback, permissions);
    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        if (postPublicCallToMain(() -> onRequestPermissionsResult(activity, requestCode, permissions, grantResults))) {
            return;
        }

        if (permissions == null || grantResults == null) return;
        try {
            // Only BaseChannle instances receive the results. Channel, YLManager and
            // PermissionHelper/XJSDK sit in separate try blocks, so one failure does not skip the
            // next group.
            if (ChannleFactory.getInstance().CreateChannle() instanceof BaseChannle) {
                ((BaseChannle) ChannleFactory.getInstance().CreateChannle()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            YLManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            PermissionHelper.getInstance(Utils.getContext()).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            XJSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAgentId() {
        return null;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getPrivacy() {
        // Returns "" before init, because the bean is null until then.
        return mPackageDetailBean != null ? mPackageDetailBean.getPrivacy() : "";
    }

    @Override
    public String getProtocol() {
        return mPackageDetailBean != null ? mPackageDetailBean.getProtocol() : "";
    }

    @Override
    public void loadAdWithType(final ADParams adParams, final ADCallback adCallBack, final ADDataCallBack adDataCallBack) {
        if (postPublicCallToMain(() -> loadAdWithType(adParams, adCallBack, adDataCallBack))) {
            return;
        }

        XJSDK.getInstance().loadAdsWithType(adParams, adCallBack, adDataCallBack);
    }

    @Override
    public void showRewardVideoAd(final Activity activity, final ADParams adParams, final ADCallback adCallBack, final ADDataCallBack adDataCallBack) {
        if (postPublicCallToMain(() -> showRewardVideoAd(activity, adParams, adCallBack, adDataCallBack))) {
            return;
        }

        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        XJSDK.getInstance().showRewardVideoAd(adParams, adCallBack, adDataCallBack);
    }

    @Override
    public int getChannelId() {
        // Returns 0 before init.
        return mPackageDetailBean != null ? mPackageDetailBean.getChid() : 0;
    }

    @Override
    public int getGameId() {
        return 0;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public String getChannelKey() {
        return null;
    }

    @Override
    public String getSiteId() {
        return null;
    }

    @Override
    public String getH5WebUrl() {
        return null;
    }

    @Override
    public String getRegisterAgreementUrl() {
        return null;
    }

    @Override
    public String getGameLoginUrl(String suffix) {
        return null;
    }

    @Override
    public String getRegisterAgreementUrl(String suffix) {
        return null;
    }

    @Override
    public String getRegTime() {
        return null;
    }

    @Override
    public YLToken getUserInfo() {
        // Reports code 1 and no user fields when nobody is logged in. Otherwise it reports code 0
        // with uid, username and sign copied from the current user bean.
        UserBean userBean = YLManager.getInstance().getUserBean();
        YLToken token = new YLToken();
        if (userBean == null) {
            token.setCode(1);
            return token;
        }
        token.setCode(0);
        token.setUserID(userBean.getUid());
        token.setUsername(userBean.getUsername());
        token.setSign(userBean.getSign());
        return token;
    }

    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public void setAccount(String account, String password) {

    }

    @Override
    public void setDebug(boolean isDebug) {

    }

    @Override
    public Bundle getExtra() {
        return null;
    }

    @Override
    public void setScreenOrientation(int orientation) {

    }

    @Override
    public <T> void addCustomData(String key, T data) {

    }

    @Override
    public <T> T getCustomData(String key, T defaultValue) {
        return null;
    }

    @Override
    public Object call(String methodName, Object... params) {
        return null;
    }

    @Override
    public void dispatchEvent(int event, Bundle bundle) {

    }

    @Override
    public void handleIntent(Activity activity) {

    }

    @Override
    public void init_sdk(Activity activity, YLAPI.SDKCallBack callBack) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public IConnector openConnection() {
        return null;
    }

    @Override
    public void clear(boolean flag) {
        // Always clears the session state. When flag is true it also calls clearUserBean on the
        // stored user preferences, which bzLogin reads for auto-login.
        clearAccount();
        if (flag)
            YLSharePreferences.clearUserBean(Utils.getContext());
    }

    /**
     * Initializes the channel SDK with the statistics app id and name. On success it continues
     * with the same server activation as the official path; on failure it reports -6.
     */
    private void initChannelSDK(Activity activity) {
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            notifyInitResult(-6);
            return;
        }
        XJSDK.getInstance().initChannel(activity, true, null, new InitCallback() {
            @Override
            public void onSuccess() {
                initOffical(activity);
            }

            @Override
            public void onFailed() {
                notifyInitResult(-6);
            }
        }, PhoneParameterUtils.getInstance().getStatisticsAppId(), PhoneParameterUtils.getInstance().getStatisticsAppName());
    }

    //媒体
    private void initMedia(Activity activity) {
        // Stores the first activation time once, treating a stored 0 as unset. It then selects the
        // media config from the CHANNLE_TYPE meta-data value: toutiao, GDT, baidu, kuaishou or uc.
        // Any other value, or a missing section, falls back to Official before the config is
        // passed to the channel's init.
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        long activationTime = YLSharePreferences.getLong(activity, "activation_time");
        LogUtil.d("activationTime:" + activationTime);
        if (activationTime == 0) {
            YLSharePreferences.save(activity, "activation_time", System.currentTimeMillis());
        }
        String channelType = Utils.getMeteData("CHANNLE_TYPE");
        BaseMedia baseMedia = new PackageDetailBean.Official();
        PackageDetailBean packageDetailBean = YLManager.getInstance().getPackageDetailBean();
        if (packageDetailBean != null && "toutiao".equals(channelType)) {//头条
            baseMedia = packageDetailBean.getJrtt();
        } else if (packageDetailBean != null && "GDT".equals(channelType)) {//广点通
            baseMedia = packageDetailBean.getGdt();
        } else if (packageDetailBean != null && "baidu".equals(channelType)) {
            baseMedia = packageDetailBean.getBaidu();
        } else if (packageDetailBean != null && "kuaishou".equals(channelType)) {
            baseMedia = packageDetailBean.getKuaishou();
        } else if (packageDetailBean != null && "uc".equals(channelType)) {
            baseMedia = packageDetailBean.getUc();
        }
        if (baseMedia == null) {
            baseMedia = new PackageDetailBean.Official();
        }
        try {
            ChannleFactory.getInstance().CreateChannle().init(activity, baseMedia);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initAD(Activity activity, ADTypeParams adTypeParams) {
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        // The ReportData implementation is empty, so any event the ad SDK reports through it is
        // discarded here.
        XJSDK.getInstance().initAD(activity, new ReportData() {
            @Override
            public void report(String eventName, HashMap<String, String> customData) {

            }
        }, adTypeParams);
    }
}
