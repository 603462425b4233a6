/*
 * Provides the base for the SDK's HTTP services: endpoint URLs built from DomainUtils domains,
 * relative API paths, and helpers that assemble and encrypt request parameters. RSA keys live in
 * the shared RSAContext. initPrivateKey fetches a private key from the server while RSAContext
 * lacks a UDID or key, initPublicKey loads a public key from assets, and encryptUDID needs
 * initPrivateKey to have run. getEncryptionMap merges device and app fields with caller
 * parameters, serializes them to JSON, and RSA-encrypts the string with the asset public key into
 * one "envkeydata" field. transformsException turns non-200 results into typed exceptions.
 */
package com.fenmevel.core.service;

import android.os.Build;
import android.text.TextUtils;

import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.exception.NetworkException;
import com.fenmevel.core.exception.TimeoutException;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.PrivateKeyResult;
import com.fenmevel.core.network.HttpCallResult;
import com.fenmevel.core.network.HttpUtility;
import com.fenmevel.core.network.YJBase64;
import com.fenmevel.core.network.YJHttpUtils;
import com.fenmevel.core.service.utils.Base64;
import com.fenmevel.core.service.utils.MD5;
import com.fenmevel.core.service.utils.RSA;
import com.fenmevel.core.service.utils.RSAContext;
import com.fenmevel.core.utils.CommonUtils;
import com.fenmevel.core.utils.DeviceInfoCache;
import com.fenmevel.core.utils.DomainUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService extends HttpUtility {

    /**
     * Only 200 counts as success in transformsException; any other code, including other 2xx
     * codes, throws.
     */
    protected static final int SUCCESS = 200;
    /**
     * 账号接口BaseUrl
     */
    protected static final String DOMAIN = DomainUtils.getInstance().getDomain();

    /**
     * 支付模块BaseUrl
     */
    public static final String PAY_DOMAIN = DomainUtils.getInstance().getPayDomain();

    /**
     * These static finals are resolved once when the class loads, so later domain changes in
     * DomainUtils do not reach them.
     */
    public static final String SDK_DOMAIN = DomainUtils.getInstance().getSDKDomain();

    public static final String REPORT_DOMAIN = DomainUtils.getInstance().getReportDomain();

    /**
     * These three URLs are absolute, while the path constants below carry no domain and need one
     * prepended by the caller.
     */
    protected static final String BASE_URL = DOMAIN + "/member/passport.php";
    /**
     * 相关协议接口
     */
    protected static final String GET_PROTOCOL = DOMAIN + "/packages/inited";
    protected static final String GET_PACKAGES_DETAIL = DOMAIN + "/packages/detail";
    /*****************************---接口---*****************************/
    /**
     * 注册接口
     */
    protected static final String ACCOUNT_REGISTER = "/users/reg";
    /**
     * 上报接口
     */
    protected static final String REPORTED_DATA = "/comapi";
    /**
     * Holds the same path value as REPORTED_DATA.
     */
    protected static final String SUBMIT_DATA = "/comapi";
    /**
     * 支付预下单接口
     */
    protected static final String PAY_ORDER = "/orders/create";
    /**
     * 支付结果轮询
     */
    protected static final String PAY_RESULT = "/orders/getOrder";
    /**
     * 手机号绑定&解绑
     */
    protected static final String BIND_PHONE = "/users/bind";
    protected static final String UNBIND_PHONE = "/users/unbind";

    /**
     * 实名认证
     */
    protected static final String REAL_NAME = "/users/auths";

    /**
     * 随机账号登陆接口
     */
    protected static final String GET_RANDOMACCOUNT = "/users/random";

    /**
     * 登录接口
     */
    protected static final String USER_LOGIN = "/users/login";

    /**
     * 忘记密码接口
     */
    protected static final String FORGET_PASSWORD = "/users/forgetPwd";

    /**
     * 重置密码接口
     */
    protected static final String RESET_PASSWORD = "/users/resetPwd";

    /**
     * 获取验证码接口
     */
    protected static final String VERIFICATION_CODE = "/users/sendVerifyCode";

    /**
     * 心跳包接口
     */
    protected static final String HEART_BEAT = "/users/heartbeat";

    /**
     * 注销账号
     */
    protected static final String USERS_CANCEL = "/users/cancel";

    /**
     * 优惠券列表
     */
    protected static final String VOUCHER_LIST = "/voucher/userVoucherList";

    /**
     * For example, a state of 408 throws TimeoutException, a state of 500 throws NetworkException
     * carrying the code and body, and 200 returns normally.
     */
    protected void transformsException(HttpCallResult result) throws Exception {
        if (result.state != SUCCESS) {
            if (result.state == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                throw new TimeoutException();
            }
            throw new NetworkException("服务器异常:" + result.state + "|result:" + result.result);
        }
    }


    /**
     * 获取私钥
     */
    public void initPrivateKey(int appId, String appKey, String UDID) throws Exception {
        // The server is contacted only when the UDID or the key is missing. If getPrivateKey
        // throws, RSAContext is left untouched.
        if (RSAContext.shareContext().UDID == null
                || RSAContext.shareContext().privateKey == null) {
            String PRIVATE_KEY = getPrivateKey(appId, appKey);
            RSAContext.shareContext().createPrivateKey(PRIVATE_KEY);
            // The UDID is set after key creation, so if createPrivateKey throws, the UDID stays
            // null and the next call fetches again.
            RSAContext.shareContext().UDID = UDID;
        }
    }

    public void initPublicKey() throws Exception {
        // The asset is parsed once; later calls do nothing while a public key exists.
        if (RSAContext.shareContext().mPublicKey == null) {
            String PUBLIC_KEY = getPublicKey(SDKConfig.PUBLIC_KEY);
            RSAContext.shareContext().createPublicKey(PUBLIC_KEY);
        }
    }


    /**
     * UDID加密
     */
    protected String encryptUDID() throws Exception {
        if (RSAContext.shareContext().privateKey == null) {
            throw new IllegalArgumentException("私钥不能为空");
        }
        if (TextUtils.isEmpty(RSAContext.shareContext().UDID)) {
            throw new IllegalArgumentException("UDID不能为空");
        }

        // PKCS#1 v1.5 encryption of a single block, so the UDID bytes must fit in the key size
        // minus 11 bytes, or doFinal throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, RSAContext.shareContext().privateKey);
        byte[] result = cipher.doFinal(RSAContext.shareContext().UDID.getBytes());
        return Base64.encode(result);
    }

    protected Map<String, Object> getBaseParams(String uid, long time, String doTag) {
        return getBaseParams(uid, time, doTag, null);
    }

    /**
     * The first argument is stored under "sign"; getPrivateKey passes an MD5 signature there. The
     * "channelkey" entry is added only when it is non-empty.
     */
    protected Map<String, Object> getBaseParams(String uid, long time, String doTag, String channelkey) {
        Map<String, Object> params = new HashMap<>();
        params.put("sign", uid);
        params.put("time", time);
        params.put("do", doTag);
        if (!TextUtils.isEmpty(channelkey)) {
            params.put("channelkey", channelkey);
        }
        return params;
    }

    protected Map<String, Object> getBaseParamsWithOS(String uid, long time, String doTag, String channelkey) {
        Map<String, Object> params = getBaseParams(uid, time, doTag, channelkey);
        params.put("os", "android");
        return params;
    }

    protected Map<String, Object> getBaseParamsWithOS(String uid, long time, String doTag) {
        return getBaseParamsWithOS(uid, time, doTag, null);
    }

    /**
     * The same seconds timestamp goes into both "time" and the signature, which is the MD5 of
     * gameId followed by that timestamp. For example, gameId "12" at 1700000000 hashes
     * "121700000000". The gameId itself is not sent.
     */
    protected Map<String, Object> getGameIndexParams(String gameId, String action) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(action)) {
            params.put("action", action);
        }
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = MD5.getMD5String(gameId + timestamp);
        params.put("time", timestamp);
        params.put("sign", sign);
        return params;
    }

    /**
     * Builds a new map on each call, so callers such as getEncryptionMap can add entries without
     * affecting later requests.
     */
    protected Map<String, Object> getBaseParams() {
        String did = DeviceInfoCache.getDevid(Utils.getContext());
        String oaid = DeviceInfoCache.getOaid(Utils.getContext());
        String imei = DeviceInfoCache.getImei(Utils.getContext());
        String androidId = DeviceInfoCache.getAndroidId(Utils.getContext());
        Map<String, Object> params = new HashMap<>();
        params.put("devid", did);
        params.put("oaid", oaid);
        params.put("imei", imei);
        params.put("androidid", androidId);
        params.put("gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));

        /**
         * 包名
         */
        params.put("pkgbnd", Utils.getContext().getPackageName());
        /**
         * SDK的版本号
         */
        params.put("sdkver", SDKConfig.sdk_version);

        /**
         * 系统类型
         */
        params.put("os", SDKConfig.os);

        /**
         * 语言
         */
        params.put("lang", Locale.getDefault().getLanguage());

        /**
         * 系统版本
         */
        params.put("osver", Build.VERSION.RELEASE);

        /**
         * 手机型号
         */
        params.put("exmodel", Build.MODEL);
        params.put("versioncode", Utils.getAppVersionCode());

        String channleId = getChannelIdSafely();
        // The adid metadata is sent only when there is no channel id. For example, a channel id of
        // "abc" gives an empty adid and a promotion_id of "abc".
        String adid = TextUtils.isEmpty(channleId) ? Utils.getMeteData(SDKConfig.YL_ADID) : "";
        params.put("adid", adid);
        params.put("promotion_id", channleId);
        params.put("pkgid", Utils.getMeteData(SDKConfig.YL_PKG_ID));
        params.put("cpsid", Utils.getProperty("cpsid"));

        return params;
    }

    protected Map<String, Object> getEncryptionMap(Map<String, Object> params) {
        Map<String, Object> encryptionParams = new HashMap<>();

        try {
            Map<String, Object> baseMap = getBaseParams();
            // Caller entries are added after the base fields, so a caller key such as "os"
            // overrides the base value.
            baseMap.putAll(params);
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the key, so any identifier the cache
            // returns as null is left out of the JSON.
            for (Map.Entry<String, Object> entry : baseMap.entrySet()) {
                object.put(entry.getKey(), baseMap.get(entry.getKey()));
            }
            LogUtil.d("params json:" + object.toString());

            // Only the encrypted blob is sent; none of the plain fields appear in the returned
            // map.
            encryptionParams.put("envkeydata", encryptByPublic(object.toString()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return encryptionParams;
    }

    /**
     * 获取私钥
     */
    protected String getPrivateKey(int appId, String appKey) throws Exception {
        // This uses milliseconds, whereas getGameIndexParams uses seconds. The signature is the
        // MD5 of appKey followed by that millisecond value.
        long time = System.currentTimeMillis();
        String signature = MD5.getMD5String(appKey + time);
        Map<String, Object> params = getBaseParamsWithOS(signature, time, "getprivkey");
        params.put("appid", appId);
        String param = YJHttpUtils.toUrlEncodedFormParams(params);
        // The request is sent as a URL-encoded form POST to BASE_URL with do=getprivkey.
        HttpCallResult result = callHttpRequestAndResponse(BASE_URL, param,
                null, HttpUtility.HttpMethod.POST);
        // Throws before parsing when the status is not 200.
        transformsException(result);
        PrivateKeyResult response = Utils.fromJson(result.result, PrivateKeyResult.class);
        // When the body cannot be parsed into PrivateKeyResult, the empty string is returned
        // instead.
        if (response != null) {
            return response.getPri_k2();
        }

        return "";
    }

    /**
     * 获取公钥
     */
    protected String getPublicKey(String key) {
        // The asset named by key is read fully in 1 KB chunks. The result is empty when no stream
        // is returned, and an IOException becomes a RuntimeException.
        String ret = "";
        try {
            InputStream inputStream = CommonUtils.getAssetsInputStream(Utils.getContext(), key);
            if (inputStream != null) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inputStream.close();
                // ByteArrayOutputStream.toString() decodes with the platform default charset.
                ret = outStream.toString();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return ret;
    }

    /**
     * 使用公钥加密
     */
    public String encryptByPublic(String content) {
        String encryptString = "";
        try {
            // The asset is reread and parsed on every call; RSAContext's public key is not used
            // here.
            String publicKey = getPublicKey(SDKConfig.PUBLIC_KEY);
            byte[] encryptByte = RSA.encryptWithPublicKeyBlock(content.getBytes(), publicKey);
            byte[] encode = YJBase64.encode(encryptByte);
            encryptString = new String(encode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptString;
    }

    /**
     * Any Throwable from the channel lookup gives an empty id, which makes getBaseParams fall back
     * to the adid metadata.
     */
    private String getChannelIdSafely() {
        try {
            return ChannleFactory.getInstance().CreateChannle().getChannleId();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return "";
        }
    }

}
