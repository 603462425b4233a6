/*
 * Connects the plugin's MWChannels interface to the QuickSDK singletons (Platform, Sdk, User,
 * Payment, Extend). init reads the product settings from an asset properties file and registers
 * one notifier per channel event before starting the SDK. Each later call (login, logout, pay,
 * exit) stores its plugin callback in a field and then asks the SDK to act. The notifiers answer
 * asynchronously through those stored fields. The last Activity seen is kept in `activity` and
 * shared by every call that needs one, and role data from onSubmitData is cached so pay can reuse
 * it.
 */
package com.pridevio.other.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.gzhhuc.Extend;
import com.gzhhuc.Payment;
import com.gzhhuc.Platform;
import com.gzhhuc.Sdk;
import com.gzhhuc.User;
import com.gzhhuc.entity.GameRoleInfo;
import com.gzhhuc.entity.OrderInfo;
import com.gzhhuc.entity.UserInfo;
import com.gzhhuc.notifier.ExitNotifier;
import com.gzhhuc.notifier.InitNotifier;
import com.gzhhuc.notifier.LoginNotifier;
import com.gzhhuc.notifier.LogoutNotifier;
import com.gzhhuc.notifier.PayNotifier;
import com.gzhhuc.notifier.SwitchAccountNotifier;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.base.MWChannels;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.callback.ExitCallBack;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.callback.LoginCallBack;
import com.plugin.sdk.callback.PayStatusCallBack;
import com.plugin.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges QuickSDK to the MWChannels plugin interface.
 */
public class QuickChannelsSDK extends MWChannels {

    /**
     * Asset properties file; init expects productCode and productKey here, and may also read
     * channelId and channelName.
     */
    private static final String PLUGIN_FILE = "plugin_quick.properties";
    private static final String DEFAULT_CHANNEL_NAME = "quicksdk";

    private Activity activity;
    /**
     * Stays empty until init reads the config; resolveChannelId falls back to the SDK channel type
     * while it is empty.
     */
    private String channelId = "";
    private String channelName = DEFAULT_CHANNEL_NAME;
    private LoginCallBack loginCallBack;
    /**
     * Set only by logout(), and consumed by the next logout result.
     */
    private LoginCallBack logoutCallBack;
    private ExitCallBack exitCallBack;
    /**
     * Holds the callback of the payment in progress; each pay notifier calls it once and then
     * clears it.
     */
    private PayStatusCallBack payStatusCallBack;
    /**
     * Role data from the latest onSubmitData, reused by pay so orders carry the player's real
     * role.
     */
    private GameRoleInfo roleInfo;

    /**
     * Registers a fresh instance, not this one, under the key "QuickChannelsSDK" in the plugin's
     * channel map.
     */
    @Override
    public void onInitChannels(HashMap<String, Object> channelsMap) {
        channelsMap.put("QuickChannelsSDK", new QuickChannelsSDK());
    }

    /**
     * Initialisation reports failure at once when the config or product settings are missing.
     * Otherwise it reports asynchronously through the InitNotifier registered in
     * configureNotifiers. On the success path this method never calls initCallback itself.
     */
    @Override
    public void init(Activity activity, boolean debug, ReportData reportData, final InitCallback initCallback, String... extra) {
        this.activity = activity;

        // A missing or unreadable properties file yields null, and init stops before any SDK call
        // is made.
        Map<String, String> config = Utils.getAssetPropConfig(activity, PLUGIN_FILE);
        if (config == null) {
            LogUtil.e("QuickSDK config file is missing: " + PLUGIN_FILE);
            if (initCallback != null) {
                initCallback.onFailed();
            }
            return;
        }

        String productCode = config.get("productCode");
        String productKey = config.get("productKey");
        // Config values that are absent or empty are replaced by fixed defaults, so channelId and
        // channelName are never empty once this line runs.
        channelId = safe(config.get("channelId"), "47");
        channelName = safe(config.get("channelName"), DEFAULT_CHANNEL_NAME);

        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            LogUtil.e("QuickSDK productCode or productKey is empty");
            if (initCallback != null) {
                initCallback.onFailed();
            }
            return;
        }

        // The orientation is taken from the Activity's current resources, so init should run after
        // the Activity has its final orientation.
        boolean landScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The notifiers are registered before Sdk.init is called, so that the init result and any
        // later event have a listener to reach.
        configureNotifiers(initCallback);

        Platform.getInstance()
                .setDebugMode(debug)
                .setIsLandScape(landScape);
        Sdk.getInstance().init(activity, productCode, productKey);
    }

    /**
     * Turns each QuickSDK notifier into calls on the plugin callbacks stored in this object's
     * fields. Init goes to the passed initCallback, and login and switch account go to
     * loginCallBack. Logout goes through notifyLogoutResult, while pay and exit use their one-shot
     * fields.
     */
    private void configureNotifiers(final InitCallback initCallback) {
        Platform.getInstance()
                .setInitNotifier(new InitNotifier() {
                    @Override
                    public void onSuccess() {
                        if (initCallback != null) {
                            initCallback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        LogUtil.e("QuickSDK init failed: " + error);
                        if (initCallback != null) {
                            initCallback.onFailed();
                        }
                    }
                })
                .setLoginNotifier(new LoginNotifier() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        notifyLoginSuccess(userInfo);
                    }

                    @Override
                    public void onCancel() {
                        notifyLoginCanceled();
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        LogUtil.e("QuickSDK login failed: " + error);
                        notifyLoginCanceled();
                    }
                })
                .setSwitchAccountNotifier(new SwitchAccountNotifier() {
                    // A successful account switch is reported as a logout (code 0) followed by a
                    // login with the new user, in that order.
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        if (loginCallBack != null) {
                            loginCallBack.onLogoutResult(0);
                        }
                        notifyLoginSuccess(userInfo);
                    }

                    @Override
                    public void onCancel() {
                        notifyLoginCanceled();
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        LogUtil.e("QuickSDK switch account failed: " + error);
                        notifyLoginCanceled();
                    }
                })
                .setLogoutNotifier(new LogoutNotifier() {
                    @Override
                    public void onSuccess() {
                        LogUtil.e("QuickSDK logout ");
                        // Logout reports 0 on success and -1 on failure.
                        notifyLogoutResult(0);
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        LogUtil.e("QuickSDK logout failed: " + error);
                        notifyLogoutResult(-1);
                    }
                })
                .setPayNotifier(new PayNotifier() {
                    // The SDK and CP order ids are not passed on; the game learns only that the
                    // pending payment succeeded.
                    @Override
                    public void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams) {
                        if (payStatusCallBack != null) {
                            payStatusCallBack.paySuccessful();
                            payStatusCallBack = null;
                        }
                    }

                    @Override
                    public void onCancel(String orderId) {
                        if (payStatusCallBack != null) {
                            payStatusCallBack.closePay();
                            payStatusCallBack = null;
                        }
                    }

                    @Override
                    public void onFailed(String error, String cpOrderId, String msg) {
                        LogUtil.e("QuickSDK pay failed: " + cpOrderId);
                        if (payStatusCallBack != null) {
                            payStatusCallBack.payFailed();
                            payStatusCallBack = null;
                        }
                    }
                })
                .setExitNotifier(new ExitNotifier() {
                    @Override
                    public void onSuccess() {
                        if (exitCallBack != null) {
                            exitCallBack.exit();
                            exitCallBack = null;
                        }
                    }

                    // An exit failure is only logged; exitCallBack stays set, so a later
                    // successful exit still fires it.
                    @Override
                    public void onFailed(String error, String msg) {
                        LogUtil.e("QuickSDK exit failed: " + error);
                    }
                });
    }

    /**
     * The activity is remembered for later pay and exit calls, and the result arrives through the
     * LoginNotifier.
     */
    @Override
    public void login(Activity activity, LoginCallBack loginCallBack) {
        this.activity = activity;
        this.loginCallBack = loginCallBack;
        User.getInstance().login(activity);
    }

    /**
     * Sends the user as a JSON string {"uid","username","token"}, with an empty string for any
     * missing value, for example {"uid":"u1","username":"","token":"t9"}. A null user is turned
     * into a cancel, as is a failed JSON build. With no loginCallBack nothing is sent, because
     * notifyLoginCanceled then does nothing.
     */
    private void notifyLoginSuccess(UserInfo userInfo) {
        if (userInfo == null || loginCallBack == null) {
            notifyLoginCanceled();
            return;
        }

        JSONObject loginData = new JSONObject();
        try {
            loginData.put("uid", safe(userInfo.getUID(), ""));
            loginData.put("username", safe(userInfo.getUserName(), ""));
            loginData.put("token", safe(userInfo.getToken(), ""));
        } catch (JSONException e) {
            LogUtil.e("QuickSDK login data encode failed: " + e.getMessage());
            notifyLoginCanceled();
            return;
        }

        loginCallBack.loginData(resolveChannelId(), resolveChannelName(), loginData.toString());
    }

    private void notifyLoginCanceled() {
        if (loginCallBack != null) {
            loginCallBack.cancelLogin();
        }
    }

    /**
     * The result goes once to the callback of the logout call that asked for it. Any other logout
     * (switch account, or the channel's own) reports through loginCallBack.
     */
    private void notifyLogoutResult(int code) {
        LoginCallBack callBack = logoutCallBack != null ? logoutCallBack : loginCallBack;
        logoutCallBack = null;
        if (callBack != null) {
            callBack.onLogoutResult(code);
        }
    }

    /**
     * Switching starts with a channel logout. Because this path leaves logoutCallBack untouched,
     * the result goes to the new loginCallBack unless a logout() call is still waiting. When no
     * Activity is known yet, the switch is reported at once as a cancel.
     */
    @Override
    public void switchAccountLogin(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
        if (activity != null) {
            User.getInstance().logout(activity);
        } else {
            notifyLoginCanceled();
        }

    }

    /**
     * The callback is kept apart from loginCallBack so that notifyLogoutResult can send this
     * result to the caller of this logout.
     */
    @Override
    public void logout(Activity activity, LoginCallBack logoutCallBack) {
        this.activity = activity;
        this.logoutCallBack = logoutCallBack;
        User.getInstance().logout(activity);
    }

    /**
     * The role is cached before the type checks, so even ignored data types update what pay will
     * use. Types 2, 3 and 4 are forwarded to the channel, with the third argument true only for
     * type 2.
     */
    @Override
    public void onSubmitData(Activity activity, YLUserExtraData data) {
        if (activity == null||data == null) {
            return;
        }
        this.activity = activity;
        roleInfo = buildRoleInfo(data);
        int dataType = data.getDataType();
        LogUtil.e("QuickSDK onSubmitData1 : " +  dataType);
        // 228 is the QuickSDK extend function id invoked for data type 1000
        if (dataType == 1000 && Extend.getInstance().isFunctionSupported(228)) {
            LogUtil.e("QuickSDK onSubmitData : " +  dataType);
            Extend.getInstance().callFunction(activity, 228);
            return;
        }
        if (dataType == 2 || dataType == 3 || dataType == 4) {
            User.getInstance().setGameRoleInfo(activity, roleInfo, dataType == 2);
        }
    }

    /**
     * Missing inputs fail at once without touching the SDK. Otherwise the callback replaces any
     * earlier pending one, and the outcome arrives through the PayNotifier.
     */
    @Override
    public void pay(YLPayParams data, PayBean paybean, PayStatusCallBack callBack) {
        if (activity == null||data == null||paybean == null) {
            if (callBack != null) {
                callBack.payFailed();
            }
            return;
        }
        payStatusCallBack = callBack;

        // Falls back to a role built from the pay parameters only when onSubmitData has not run
        // yet.
        GameRoleInfo gameRoleInfo = roleInfo;
        if (gameRoleInfo == null) {
            gameRoleInfo = buildRoleInfo(data);
        }

        OrderInfo orderInfo = new OrderInfo();
        // The CP order id is the first non-empty value among the paybean's out_trade_no, the
        // channel data's out_trade_no and the current time in milliseconds.
        orderInfo.setCpOrderID(safe(safe(paybean.getOut_trade_no(), paybean.getChannel_data().getOut_trade_no()), String.valueOf(System.currentTimeMillis())));
        orderInfo.setGoodsID(safe(data.getProductid(), "1"));
        orderInfo.setGoodsName(safe(data.getProductname(), "游戏商品"));
        orderInfo.setGoodsDesc(safe(data.getProductdesc(), "游戏商品"));
        orderInfo.setCount(1);
        // Money is taken as being in the smallest currency unit: 600 becomes 6.0. Amount and price
        // match because the count is fixed at 1.
        orderInfo.setAmount(data.getMoney() / 100.0);
        orderInfo.setPrice(data.getMoney() / 100.0);
        orderInfo.setCallbackUrl(safe(data.getCburl(), ""));
        // Extras default to the CP order id, which the previous lines have already made non-empty.
        orderInfo.setExtrasParams(safe(data.getAttach(), orderInfo.getCpOrderID()));
        Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
    }

    /**
     * With no Activity the game exits at once. Otherwise the exit goes through the channel's own
     * dialog when the platform shows one, or through a local confirm dialog. In both cases
     * exitCallBack fires only from the ExitNotifier. Choosing cancel just closes the dialog and
     * leaves the callback stored.
     */
    @Override
    public void exitGame(ExitCallBack callBack) {
        exitCallBack = callBack;
        if (activity == null) {
            callBack.exit();
            return;
        }

        if (Platform.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(activity);
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Sdk.getInstance().exit(activity);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Reports the channel type that the QuickSDK Extend API gives, as a decimal string.
     */
    @Override
    public String sdkChannelNumber() {
        return String.valueOf(Extend.getInstance().getChannelType());
    }

    @Override
    public String getCHANNEL_ID() {
        return resolveChannelId();
    }

    /**
     * The lifecycle methods below forward each event to Sdk. onCreate and onResume also refresh
     * the stored Activity, so later SDK calls use the one in front.
     */
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        this.activity = activity;
        Sdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Sdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        this.activity = activity;
        Sdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Sdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Sdk.getInstance().onStop(activity);
    }

    /**
     * Clears the stored reference only when it is the Activity being destroyed, so destroying
     * another Activity keeps the current one usable.
     */
    @Override
    public void onDestroy(Activity activity) {
        Sdk.getInstance().onDestroy(activity);
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }

    /**
     * The SDK needs an Activity here, so results that arrive before any Activity is known are
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activity != null) {
            Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Sdk.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Sdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * String fields fall back to fixed placeholders when empty, and numeric fields are written as
     * decimal strings.
     */
    private GameRoleInfo buildRoleInfo(YLUserExtraData data) {
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID(safe(data.getServerID(), "1"));
        roleInfo.setServerName(safe(data.getServerName(), "默认服务器"));
        roleInfo.setGameRoleName(safe(data.getRoleName(), "默认角色"));
        roleInfo.setGameRoleID(safe(data.getRoleID(), "1"));
        roleInfo.setGameBalance(safe(data.getMoneyNum(), "0"));
        roleInfo.setVipLevel(String.valueOf(data.getVip()));
        roleInfo.setGameUserLevel(String.valueOf(data.getRoleLevel()));
        roleInfo.setPartyId(safe(data.getGuildId(), "0"));
        roleInfo.setPartyName(safe(data.getGuildName(), "无"));
        roleInfo.setRoleCreateTime(normalizeTimestamp(data.getRoleCreateTime()));
        roleInfo.setGameRoleGender(safe(data.getGender(), "未知"));
        roleInfo.setGameRolePower(String.valueOf(data.getPower()));
        roleInfo.setPartyRoleId(String.valueOf(data.getGuildroleid()));
        roleInfo.setPartyRoleName(safe(data.getGuildrolename(), "无"));
        roleInfo.setProfessionId(String.valueOf(data.getProfessionid()));
        roleInfo.setProfession(safe(data.getProfession(), "无"));
        roleInfo.setFriendlist("无");
        return roleInfo;
    }

    /**
     * Only the server, role, VIP level and role level come from the pay parameters. Every other
     * field is a fixed placeholder, and the create time is the current time in seconds.
     */
    private GameRoleInfo buildRoleInfo(YLPayParams data) {
        GameRoleInfo roleInfo = new GameRoleInfo();
        roleInfo.setServerID(safe(data.getSid(), "1"));
        roleInfo.setServerName(safe(data.getServername(), "默认服务器"));
        roleInfo.setGameRoleName(safe(data.getRolename(), "默认角色"));
        roleInfo.setGameRoleID(safe(data.getRoleid(), "1"));
        roleInfo.setGameBalance("0");
        roleInfo.setVipLevel(safe(data.getVip(), "0"));
        roleInfo.setGameUserLevel(String.valueOf(data.getRoleLevel()));
        roleInfo.setPartyId("0");
        roleInfo.setPartyName("无");
        roleInfo.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000L));
        roleInfo.setGameRoleGender("未知");
        roleInfo.setGameRolePower("0");
        roleInfo.setPartyRoleId("0");
        roleInfo.setPartyRoleName("无");
        roleInfo.setProfessionId("0");
        roleInfo.setProfession("无");
        roleInfo.setFriendlist("无");
        return roleInfo;
    }

    /**
     * The SDK channel type is used only while channelId is still empty, for example when init
     * stopped because the config file was missing.
     */
    private String resolveChannelId() {
        return TextUtils.isEmpty(channelId) ? String.valueOf(Extend.getInstance().getChannelType()) : channelId;
    }

    private String resolveChannelName() {
        return channelName;
    }

    /**
     * Returns seconds. Zero or negative input becomes the current time. Values above ten digits
     * are read as milliseconds, so 1700000000123 gives 1700000000, while ten-digit values pass
     * through unchanged.
     */
    private String normalizeTimestamp(long timestamp) {
        if (timestamp <= 0) {
            return String.valueOf(System.currentTimeMillis() / 1000L);
        }
        if (timestamp > 9999999999L) {
            return String.valueOf(timestamp / 1000L);
        }
        return String.valueOf(timestamp);
    }

    private String safe(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
