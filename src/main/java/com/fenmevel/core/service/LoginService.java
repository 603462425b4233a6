/*
 * Builds and sends the SDK's account requests: registration, five login variants, real-name
 * verification, heartbeat, behaviour reports and account cancellation. Each method first checks
 * its input or the login state, and logs and returns null when something required is missing.
 * Otherwise it fills a HashMap, passes it through getEncryptionMap, form-encodes the result with
 * YJHttpUtils and sends it with callHttpRequestAndResponse to a path under YLManager's SDK URL.
 * Calls made for a signed-in user also pass the token as a separate argument. A SUCCESS state is
 * parsed by Utils.fromJson into a BaseBean and any other state gives null, so callers must handle
 * null as well as an error code inside the bean. submitData differs: it sends unencrypted GET
 * parameters to the report URL and returns nothing.
 */
package com.fenmevel.core.service;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.HeartBeatBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.network.HttpCallResult;
import com.fenmevel.core.network.HttpUtility;
import com.fenmevel.core.network.YJHttpUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录服务类，提供用户登录、注册、自动登录等登录相关功能
 */
public class LoginService extends BaseService {

    /**
     * 账号注册
     * @param username 用户名
     * @param password 密码
     * @return 注册结果，包含用户信息
     */
    public BaseBean<UserBean> accountRegist(String username, String password) {
        // 验证用户名和密码不能为空
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            LogUtil.d("accountRegist ignored: username or password is empty");
            // Returning before the request means an empty username or password never reaches the
            // server. The caller gets the same null as for a failed request, so the two cases look
            // alike from outside.
            return null;
        }

        // 构建注册参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("username", username);
        paramsMap.put("password", password);
        // Only the map returned by getEncryptionMap is sent, so a key added to paramsMap after
        // this line would not reach the server.
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/reg",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap));

        // Any state other than SUCCESS, such as a failed connection, yields null. A SUCCESS state
        // still carries whatever code the server put in the body, and this method does not inspect
        // that code.
        if (callResult.state == SUCCESS) {
            LogUtil.d("result:" + callResult.result);
            // The anonymous TypeToken subclass keeps the generic type BaseBean<UserBean> at
            // runtime, so Gson reads the nested result as a UserBean. Passing BaseBean.class alone
            // would not give it that element type.
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<UserBean>>() {}.getType());
        }
        return null;
    }

    /**
     * 自动登录
     * @param token 用户令牌
     * @param uid 用户ID
     * @return 登录结果，包含用户信息
     */
    public BaseBean<UserBean> autoLogin(String token, String uid) {
        // 验证uid和token不能为空
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            LogUtil.d("autoLogin ignored: uid or token is empty");
            // The token is checked here even though it is not put into the form below, because the
            // request cannot be sent without it.
            return null;
        }

        // 构建自动登录参数
        Map<String, Object> paramsMap = new HashMap<>();
        // Only uid goes into the form. The token travels as the extra argument of
        // callHttpRequestAndResponse, so this request to /users/login carries no username or
        // password.
        paramsMap.put("uid", uid);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/login",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap), token);

        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<UserBean>>() {}.getType());
        }
        return null;
    }

    /**
     * 账号登录
     * @param username 用户名
     * @param password 密码
     * @return 登录结果，包含用户信息
     */
    public BaseBean<UserBean> accountLogin(String username, String password) {
        // 验证用户名和密码不能为空
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            LogUtil.d("accountLogin ignored: username or password is empty");
            return null;
        }

        // 构建登录参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("username", username);
        // No type key is set. phoneLogin, weChatLogin and douyinLogin send to the same
        // /users/login path but add type mobile, wechatapp or douyinweb.
        paramsMap.put("password", password);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/login",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap));

        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<UserBean>>() {}.getType());
        }
        return null;
    }

    /**
     * 手机号登录
     * @param username 手机号
     * @param verify 验证码
     * @return 登录结果，包含用户信息
     */
    public BaseBean<UserBean> phoneLogin(String username, String verify) {
        // 验证手机号和验证码不能为空
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(verify)) {
            LogUtil.d("phoneLogin ignored: username or verify is empty");
            return null;
        }

        // 构建登录参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("username", username);
        // The phone number reuses the username key, and the verification code replaces password
        // under the key verify.
        paramsMap.put("verify", verify);
        paramsMap.put("type", "mobile");
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/login",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap));

        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<UserBean>>() {}.getType());
        }
        return null;
    }

    /**
     * 微信登录
     * @param code 微信授权码
     * @return 登录结果，包含用户信息
     */
    public BaseBean<UserBean> weChatLogin(String code) {
        // 验证code不能为空
        if (TextUtils.isEmpty(code)) {
            LogUtil.d("weChatLogin ignored: code is empty");
            return null;
        }

        // 构建登录参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("code", code);
        // The authorization code is sent under code, and the type value marks this login as a
        // WeChat app login.
        paramsMap.put("type", "wechatapp");
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/login",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap));

        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<UserBean>>() {}.getType());
        }
        return null;
    }

    /**
     * 抖音登录
     * @param code 抖音授权码
     * @return 登录结果，包含用户信息
     */
    public BaseBean<UserBean> douyinLogin(String code) {
        // 验证code不能为空
        if (TextUtils.isEmpty(code)) {
            LogUtil.d("douyinLogin ignored: code is empty");
            return null;
        }

        // 构建登录参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("code", code);
        // Same form shape as weChatLogin; only the type value douyinweb differs.
        paramsMap.put("type", "douyinweb");
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/login",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap));

        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<UserBean>>() {}.getType());
        }
        return null;
    }

    /**
     * 实名认证
     * @param realname 真实姓名
     * @param idcard 身份证号
     * @param uid 用户ID
     * @param token 用户令牌
     * @return 认证结果
     */
    public BaseBean realName(String realname, String idcard, String uid, String token) {
        // 验证所有参数不能为空
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) 
                || TextUtils.isEmpty(realname) || TextUtils.isEmpty(idcard)) {
            LogUtil.d("realName ignored: params is empty");
            // All four values are required. The token is not part of the form; it is passed
            // separately with the request.
            return null;
        }

        // 构建实名认证参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("realname", realname);
        // idcard and realname are sent alongside uid in one encrypted form.
        paramsMap.put("idcard", idcard);
        paramsMap.put("uid", uid);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/auths",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap), token);

        if (callResult.state == SUCCESS) {
            // Parsed with the raw BaseBean class because no typed result is read here; the caller
            // gets the envelope fields such as the code.
            return Utils.fromJson(callResult.result, BaseBean.class);
        }
        return null;
    }

    /**
     * 发送心跳包
     * @param uid 用户ID
     * @param token 用户令牌
     * @param enterTime 游戏进入时间戳
     * @return 心跳响应结果
     */
    public BaseBean<HeartBeatBean> heartbeat(String uid, String token, long enterTime) {
        // 验证所有参数有效（uid、token不能为空且enterTime必须大于0）
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || enterTime <= 0) {
            LogUtil.d("heartbeat ignored: params is empty");
            // An enterTime of zero or below counts as missing, so a caller with no recorded entry
            // time gets null and no request is sent.
            return null;
        }

        // 构建心跳请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        paramsMap.put("entertime", enterTime);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/heartbeat",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap), token);

        if (callResult.state == SUCCESS) {
            BaseBean<HeartBeatBean> res = Utils.fromJson(callResult.result, new TypeToken<BaseBean<HeartBeatBean>>() {}.getType());
            // fromJson can return null, for example for an empty body, so tips are attached only
            // to a real bean. The tips come from a second parse of the same raw text.
            if (res != null) {
                res.setRawResultTips(getHeartbeatResultTips(callResult.result));
            }
            return res;
        }
        return null;
    }

    /**
     * 从原始响应中读取 result.tips 字段
     */
    private String getHeartbeatResultTips(String rawJson) {
        // Null or empty text returns null before parsing, since there is nothing to read.
        if (TextUtils.isEmpty(rawJson)) {
            return null;
        }
        try {
            JsonElement jsonElement = JsonParser.parseString(rawJson);
            // Each level must be a JSON object. For a top-level array, or a body like
            // {"result":[1]}, this returns null instead of throwing.
            if (jsonElement == null || !jsonElement.isJsonObject()) {
                return null;
            }
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonElement resultElement = jsonObject.get("result");
            if (resultElement == null || !resultElement.isJsonObject()) {
                return null;
            }
            JsonObject resultObject = resultElement.getAsJsonObject();
            JsonElement tipsElement = resultObject.get("tips");
            // For {"result":{"tips":"Rest soon"}} this returns Rest soon. An absent tips key or a
            // JSON null gives null.
            return tipsElement == null || tipsElement.isJsonNull() ? null : tipsElement.getAsString();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * 提交用户扩展数据（如选择服务器、创建角色、进入游戏等行为）
     * @param extraData 扩展数据实体，不可为null
     * @param uid 用户ID，可为空字符串
     * @param ext 扩展字段（未使用）
     */
    public void submitData(YLUserExtraData extraData, String uid, String ext) {
        // 验证数据不能为空
        if (extraData == null) {
            // A null extraData is rejected before getDataType is called on it, which would
            // otherwise throw a NullPointerException.
            LogUtil.d("submitData ignored: extraData is null");
            return;
        }

        Map<String, Object> paramsMap = new HashMap<>();

        // 根据数据类型设置上报行为标识（act）
        switch (extraData.getDataType()) {
            // Data types 1 to 7 each map to one act value. act is the only key set before the
            // shared fields below.
            case 1:
                paramsMap.put("act", "selectServer");
                break;
            case 2:
                paramsMap.put("act", "createRole");
                break;
            case 3:
                paramsMap.put("act", "enterGame");
                break;
            case 4:
                paramsMap.put("act", "roleUp");
                break;
            case 5:
                paramsMap.put("act", "exitGame");
                break;
            case 6:
                paramsMap.put("act", "roleEvent");
                break;
            case 7:
                paramsMap.put("act", "trackEvent");
                break;
            // Any other data type, including 0, is logged and dropped without a request, so a new
            // type needs its own case here.
            default:
                LogUtil.d("submitData ignored:" + extraData.getDataType());
                return;
        }

        // 构建扩展数据参数
        paramsMap.put("appv", SDKConfig.APPV);
        // A null uid becomes an empty string, so the uid key is present in every report.
        paramsMap.put("uid", TextUtils.isEmpty(uid) ? "" : uid);  // 用户ID，可能未登录为空字符串
        // The role and server fields are copied from extraData and passed to the form encoder
        // without checks.
        paramsMap.put("roleid", extraData.getRoleID());           // 角色ID
        paramsMap.put("rolename", extraData.getRoleName());       // 角色名称
        paramsMap.put("rolelevel", extraData.getRoleLevel());     // 角色等级
        paramsMap.put("sid", extraData.getServerID());            // 服务器ID
        paramsMap.put("servername", extraData.getServerName());  // 服务器名称
        paramsMap.put("type", extraData.getType());               // 自定义字段 - 行为类型
        paramsMap.put("value", extraData.getValue());             // 自定义字段 - 数据值
        // trackname is the last field set before getBaseParams is merged in. Because that putAll
        // runs later, a base key with the same name as any field above replaces it.
        paramsMap.put("trackname", extraData.getTrackname());     // 自定义字段 - 行为名称

        // 添加基础参数
        paramsMap.putAll(getBaseParams());

        // 发送HTTP请求
        HttpCallResult result = callHttpRequestAndResponse(
                YLManager.getInstance().getReportUrl() + "/comapi",
                YJHttpUtils.toUrlEncodedFormParams(paramsMap),
                "",
                HttpUtility.HttpMethod.GET);

        // The map is sent without getEncryptionMap, as a GET to the report URL with an empty
        // token. The response is only logged, never parsed or returned, so the caller cannot tell
        // whether the report arrived.
        if (result.state == SUCCESS) {
            LogUtil.d("submitData success:" + extraData.getDataType());
        }
    }

    /**
     * 注销用户账号
     * @return 注销结果
     */
    public BaseBean cancleAccount() {
        // uid and token come from the UserBean held by YLManager, not from arguments. The request
        // is sent only when that bean exists and has both values set.
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (userBean == null || TextUtils.isEmpty(userBean.getUid()) || TextUtils.isEmpty(userBean.getToken())) {
            LogUtil.d("cancleAccount ignored: user not login");
            return null;
        }

        // 构建注销参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", userBean.getUid());
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求
        HttpCallResult callResult = callHttpRequestAndResponse(YLManager.getInstance().getSDKUrl() + "/users/cancel",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap), userBean.getToken());

        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, BaseBean.class);
        }
        return null;
    }
}
