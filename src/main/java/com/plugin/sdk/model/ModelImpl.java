/*
 * Builds and sends the SDK's server requests for privacy links, account cancellation, phone
 * changes, login, channel payment and report logging. Most requests start from the device and app
 * map of getCurrencyData and add their own keys, and the account, login and pay calls pass that
 * map through RSAUtil.getEncryptionMap. Calls tied to a signed-in user first read the UserBean
 * from YLManager and send its token as a separate argument. A reply reaches the listener through
 * RequestCallBack, and most success handlers parse it with JsonUtil. Bad input is mostly reported
 * through notifyFailure before anything is enqueued.
 */
package com.plugin.sdk.model;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.utils.DeviceInfoCache;
import com.fenmevel.core.utils.Utils;
import com.plugin.sdk.base.BaseBeanCallBack;
import com.plugin.sdk.base.BaseModel;
import com.plugin.sdk.base.BaseOnDetailListener;
import com.plugin.sdk.callback.RequestCallBack;
import com.plugin.sdk.plugins.XJChannels;
import com.plugin.sdk.utils.JsonUtil;
import com.plugin.sdk.utils.RSAUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request checks its inputs, sends through requestAPI and reports back through
 * RequestCallBack. The request code (1, 2006, 2007, 3006, 3007, 4003, 4004, 5001) is also the
 * requestCode argument of every onFailure it raises.
 */
public class ModelImpl extends BaseModel implements
        DataLogModel,
        PrivacyUrlModel,
        AccountInformationModel,
        LoginModel,
        PayModel {

    public ModelImpl(int type) {
        super(type);
    }

    /**
     * Returns a new map on every call, filled with device ids from DeviceInfoCache, manifest
     * metadata for the game, ad and package ids, the package name, SDK and OS versions, the
     * current locale language, the device model, the app version code and the promotion id.
     * Callers then add keys for their own request, and because the map is new each time, one
     * request's keys never reach another.
     */
    private HashMap<String, Object> getCurrencyData() {
        HashMap<String, Object> lodDatas = new HashMap<>();
        lodDatas.put("devid", DeviceInfoCache.getDevid(Utils.getContext()));
        lodDatas.put("oaid", DeviceInfoCache.getOaid(Utils.getContext()));
        lodDatas.put("imei", DeviceInfoCache.getImei(Utils.getContext()));
        lodDatas.put("androidid", DeviceInfoCache.getAndroidId(Utils.getContext()));
        lodDatas.put("gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));
        lodDatas.put("pkgbnd", Utils.getContext().getPackageName());
        lodDatas.put("sdkver", SDKConfig.sdk_version);
        lodDatas.put("os", SDKConfig.os);
        lodDatas.put("lang", Locale.getDefault().getLanguage());
        lodDatas.put("osver", Build.VERSION.RELEASE);
        lodDatas.put("exmodel", Build.MODEL);
        lodDatas.put("versioncode", Utils.getAppVersionCode());
        lodDatas.put("adid", Utils.getMeteData(SDKConfig.YL_ADID));
        lodDatas.put("pkgid", Utils.getMeteData(SDKConfig.YL_PKG_ID));
        lodDatas.put("promotion_id", YLManager.getInstance().getPromotionId());
        return lodDatas;
    }

    /**
     * The uid and token must both be non-empty: the token goes to requestAPI as its own argument,
     * and most callers also put the uid in the map.
     */
    private boolean isInvalidLoginUser(UserBean userBean) {
        return userBean == null
                || TextUtils.isEmpty(userBean.getUid())
                || TextUtils.isEmpty(userBean.getToken());
    }

    /**
     * Passes requestCode through unchanged, so a missing login in changePhone arrives as
     * onFailure(3006, -1, "please login first").
     */
    private void notifyFailure(BaseOnDetailListener listener, int requestCode, int code, String message) {
        if (listener != null) {
            listener.onFailure(requestCode, code, message);
        }
    }

    @Override
    public void loadPrivacyUrl(OnPrivacyUrlDetailListener listener) {
        // With no listener there is nowhere to deliver a result, so no request is sent.
        if (listener == null) {
            return;
        }
        // Unlike the other requests, this map skips getCurrencyData and holds only the game id,
        // the package name and, when it can be read, pkgid.
        HashMap<String, Object> lodDatas = new HashMap<>();
        lodDatas.put("gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));
        lodDatas.put("pkgbnd", Utils.getContext().getPackageName());
        // pkgid comes from the pkgId key of the asset file. If the JSON cannot be parsed or the
        // key is missing, the JSONException is caught and the request goes out without pkgid.
        try {
            JSONObject jsb = new JSONObject(Utils.getAssetConfigs(Utils.getContext(), "pridevio_config.json"));
            lodDatas.put("pkgid", jsb.getString("pkgId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as the plain map, not through RSAUtil.getEncryptionMap, and the reply body is
        // parsed as PackageDetailBean.
        requestAPI.getPrivacyUrl(lodDatas).enqueue(new RequestCallBack(1, listener, resultStr -> {
            PackageDetailBean packageDetailBean = JsonUtil.deserialize(resultStr, PackageDetailBean.class);
            listener.onSuccessPrivacyUrl(packageDetailBean);
        }));
    }

    @Override
    public void accountCancellation(OnAccountInformationDetailListener listener) {
        if (listener == null) {
            return;
        }
        UserBean userBean = YLManager.getInstance().getUserBean();
        // Checked before any request is built, so a signed-out user gets onFailure with code -1
        // and nothing is enqueued.
        if (isInvalidLoginUser(userBean)) {
            notifyFailure(listener, 3007, -1, "please login first");
            return;
        }
        HashMap<String, Object> lodDatas = getCurrencyData();
        lodDatas.put("uid", userBean.getUid());
        // The token goes to requestAPI as its own argument, while uid travels inside the map that
        // passes through RSAUtil.getEncryptionMap.
        requestAPI.getAccountCancellation(userBean.getToken(), RSAUtil.getEncryptionMap(lodDatas))
                .enqueue(new RequestCallBack(3007, listener, new BaseBeanCallBack() {
            @Override
            public void onSuccess(String result) {
                // The reply body is not read, and only success is reported.
                listener.onSuccessAccountCancellation();
            }
        }));
    }

    @Override
    public void changePhone(String phone, String code, String oldPhone, String type, OnAccountInformationDetailListener listener) {
        if (listener == null) {
            return;
        }
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (isInvalidLoginUser(userBean)) {
            notifyFailure(listener, 3006, -1, "please login first");
            return;
        }
        // oldPhone is left out of this check because it is optional, while phone, code and type
        // must all be non-empty.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(type)) {
            notifyFailure(listener, 3006, -1, "invalid phone params");
            return;
        }
        HashMap<String, Object> lodDatas = getCurrencyData();
        lodDatas.put("uid", userBean.getUid());
        lodDatas.put("value", phone);
        // A call with null or empty oldPhone sends no old_value key at all.
        if (!TextUtils.isEmpty(oldPhone)) {
            lodDatas.put("old_value", oldPhone);
        }
        // The caller's type goes under action, and type is fixed to mobile. For example, type X
        // with code 1234 gives action=X, verify=1234, type=mobile.
        lodDatas.put("action", type);
        lodDatas.put("verify", code);
        lodDatas.put("type", "mobile");
        requestAPI.getChangePhone(userBean.getToken(), RSAUtil.getEncryptionMap(lodDatas))
                .enqueue(new RequestCallBack(3006, listener, new BaseBeanCallBack() {
            @Override
            public void onSuccess(String result) {
                // The reply is parsed straight into UserBean with no BaseBean wrapper, unlike the
                // channel login and pay replies.
                UserBean userBean = JsonUtil.deserialize(result, UserBean.class);
                listener.onSuccessChangePhone(userBean);
            }
        }));
    }

    @Override
    public void loadPhoneNumberOperatorLogin(String token, String operator, OnLoginDetailListener listener) {
        if (listener == null) {
            return;
        }
        // There is no stored-user check here, because this request yields a UserBean rather than
        // needing one. The operator token goes in the map under token, not as a request argument.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(operator)) {
            notifyFailure(listener, 2007, -1, "invalid operator login params");
            return;
        }
        HashMap<String, Object> lodDatas = getCurrencyData();
        lodDatas.put("token", token);
        lodDatas.put("carrier", operator);
        requestAPI.getPhoneNumberOperatorLogin(RSAUtil.getEncryptionMap(lodDatas))
                .enqueue(new RequestCallBack(2007, listener, new BaseBeanCallBack() {
            @Override
            public void onSuccess(String result) {
                UserBean userBean = JsonUtil.deserialize(result, UserBean.class);
                listener.onSuccessPhoneNumberOperatorLogin(userBean);
            }
        }));
    }

    @Override
    public void loadChannelLogin(String channelPlugin, String subType, String data, OnLoginDetailListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(channelPlugin) || TextUtils.isEmpty(subType) || TextUtils.isEmpty(data)) {
            notifyFailure(listener, 2006, -1, "invalid channel login params");
            return;
        }
        // subType is sent twice: as the first argument to getChannelLogin and under type in the
        // map. channelPlugin goes under chid.
        HashMap<String, Object> lodDatas = getCurrencyData();
        lodDatas.put("type", subType);
        lodDatas.put("data", data);
        lodDatas.put("chid", channelPlugin);
        requestAPI.getChannelLogin(subType, RSAUtil.getEncryptionMap(lodDatas))
                .enqueue(new RequestCallBack(2006, listener, new BaseBeanCallBack() {
            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the full generic type so the result parses as UserBean.
                BaseBean<UserBean> userBean = JsonUtil.deserialize(result, new TypeToken<BaseBean<UserBean>>() {
                }.getType());
                // Goes to the listener's default BaseBean overload, which hands the result to the
                // UserBean overload.
                listener.onSuccessChannelLogin(userBean);
            }
        }));
    }

    @Override
    public void channelCreateOrder(YLPayParams payParams, String channelPlugin, OnPayDetailListener listener) {
        if (listener == null) {
            return;
        }
        UserBean userBean = YLManager.getInstance().getUserBean();
        // The checks run in the order login, payParams, channelPlugin, and only the first failure
        // is reported, each with code -150.
        if (isInvalidLoginUser(userBean)) {
            notifyFailure(listener, 4003, -150, "please login first");
            return;
        }
        if (payParams == null) {
            notifyFailure(listener, 4003, -150, "invalid pay params");
            return;
        }
        if (TextUtils.isEmpty(channelPlugin)) {
            notifyFailure(listener, 4003, -150, "invalid channel id");
            return;
        }
        // Order fields are copied from the payParams getters as they are, and HashMap keeps any
        // null values.
        HashMap<String, Object> lodDatas = getCurrencyData();
        lodDatas.put("uid", userBean.getUid());
        lodDatas.put("username", userBean.getUsername());
        lodDatas.put("money", payParams.getMoney());
        lodDatas.put("cburl", payParams.getCburl());
        lodDatas.put("attach", payParams.getAttach());
        lodDatas.put("sid", payParams.getSid());
        lodDatas.put("servername", payParams.getServername());
        lodDatas.put("roleid", payParams.getRoleid());
        lodDatas.put("rolename", payParams.getRolename());
        lodDatas.put("productid", payParams.getProductid());
        lodDatas.put("productdesc", payParams.getProductdesc());
        lodDatas.put("productname", payParams.getProductname());
        lodDatas.put("vip", payParams.getVip());
        lodDatas.put("istest", payParams.getIstest());
        lodDatas.put("chid", channelPlugin);
        // Besides the order fields, the request carries the channel user data held by YLManager
        // and the risk control info from XJChannels.
        lodDatas.put("data", YLManager.getInstance().getChannelUserData());
        lodDatas.put("risk_control_info", XJChannels.getInstance().getRiskControlInfo());
        requestAPI.getChannelCreateOrder(userBean.getToken(), RSAUtil.getEncryptionMap(lodDatas))
                .enqueue(new RequestCallBack(4003, listener, new BaseBeanCallBack() {
            @Override
            public void onSuccess(String result) {
                BaseBean<PayBean> payBean = JsonUtil.deserialize(result, new TypeToken<BaseBean<PayBean>>() {
                }.getType());
                listener.onSuccessChannelCreateOrder(payBean);
            }
        }));
    }

    @Override
    public void channelOrderNotify(String channelPlugin, String subType, String data, PayBean payBean, OnPayDetailListener listener) {
        if (listener == null) {
            return;
        }
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (isInvalidLoginUser(userBean)) {
            notifyFailure(listener, 4004, -150, "please login first");
            return;
        }
        // This check comes before the channel argument check, so a call that is missing both
        // reports invalid pay order.
        if (payBean == null || payBean.getOut_trade_no() == null || payBean.getOut_trade_no().length() == 0) {
            notifyFailure(listener, 4004, -150, "invalid pay order");
            return;
        }
        if (TextUtils.isEmpty(channelPlugin) || TextUtils.isEmpty(subType) || TextUtils.isEmpty(data)) {
            notifyFailure(listener, 4004, -150, "invalid channel order params");
            return;
        }
        // Unlike channelCreateOrder, no uid or payParams fields are added, and the order is named
        // by out_trade_no.
        HashMap<String, Object> lodDatas = getCurrencyData();
        lodDatas.put("data", data);
        lodDatas.put("chid", channelPlugin);
        lodDatas.put("out_trade_no", payBean.getOut_trade_no());
        requestAPI.getChannelOrderNotify(userBean.getToken(), subType, RSAUtil.getEncryptionMap(lodDatas))
                .enqueue(new RequestCallBack(4004, listener, new BaseBeanCallBack() {
            @Override
            public void onSuccess(String result) {
                // This local payBean is the server's reply, and inside onSuccess it shadows the
                // payBean argument.
                BaseBean<PayBean> payBean = JsonUtil.deserialize(result, new TypeToken<BaseBean<PayBean>>() {
                }.getType());
                listener.onSuccessChannelOrderNotify(payBean);
            }
        }));
    }

    @Override
    public void loadReport(String type, HashMap<String, String> parames, OnDataLogDetailListener listener) {
        // An empty type also returns silently here, so the listener hears nothing, not even
        // onFailure.
        if (listener == null || TextUtils.isEmpty(type)) {
            return;
        }
        HashMap<String, Object> lodDatas = getCurrencyData();
        lodDatas.put("appv", SDKConfig.APPV);
        lodDatas.put("act", "mediaReport");
        lodDatas.put("media", type);
        // The caller's string map becomes one JSON string under extension, while appv, act and
        // media sit at the top level.
        lodDatas.put("extension", JsonUtil.serialize(parames));
        // Sent as the plain map without RSAUtil.getEncryptionMap, and the reply body is ignored on
        // success.
        requestAPI.getReport(lodDatas)
                .enqueue(new RequestCallBack(5001, listener, resultStr -> listener.onSuccessReportLog()));
    }
}
