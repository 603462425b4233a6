/*
 * Handles calls that need no user token: fetching the protocol at start-up, reporting activation,
 * getting a random account, sending verification codes, resetting a forgotten password and sending
 * media attribution reports. Every request goes out with an empty token or no token argument.
 * inited, activateGame and getRandomAccount unwrap the result and return it only when the parsed
 * code is 200. getVerificationCode and forgetPassword return the whole BaseBean for the caller to
 * inspect. A null result means bad input, a failed request or, for the unwrapping methods, a
 * non-200 code. activateGame is the only method that changes local state, clearing the first-use
 * flag in YLSharePreferences.
 */
package com.fenmevel.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.ProtocolBean;
import com.fenmevel.core.model.RandomAccountBean;
import com.fenmevel.core.network.HttpCallResult;
import com.fenmevel.core.network.HttpUtility;
import com.fenmevel.core.network.YJHttpUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.HashMap;
import java.util.Map;

public class SystemService extends BaseService {
    
    /**
     * 初始化SDK，获取协议信息
     * @param context 上下文对象
     * @return 协议信息
     * @throws Exception 可能抛出的异常
     */
    public ProtocolBean inited(Context context) throws Exception {
        // A null context returns null at once, since the package name below is read from it.
        if (context == null) return null;
        
        // 构建GET请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        // This map is not passed through getEncryptionMap. The game id, package id and package
        // name go out as plain GET parameters to the GET_PROTOCOL address.
        paramsMap.put("gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));
        paramsMap.put("pkgid", Utils.getMeteData(SDKConfig.YL_PKG_ID));
        paramsMap.put("pkgbnd", context.getPackageName());

        // 发送GET请求
        HttpCallResult callResult = callHttpRequestAndResponse(
            GET_PROTOCOL,
            YJHttpUtils.toUrlEncodedFormParams(paramsMap),
            "",
            HttpUtility.HttpMethod.GET
        );

        if (callResult.state == SUCCESS) {
            LogUtil.d("result:" + callResult.result);
            BaseBean<ProtocolBean> baseBean = Utils.fromJson(callResult.result, new TypeToken<BaseBean<ProtocolBean>>() {}.getType());
            if (baseBean != null) {
                // Only code 200 yields the ProtocolBean. Any other code ends in the same null as a
                // failed request.
                if (baseBean.getCode() == 200) {
                    return baseBean.getResult();
                }
            }
        }
        return null;
    }

    /**
     * 激活游戏，获取应用包详情
     * @param context 上下文对象
     * @return 包详情信息
     * @throws Exception 可能抛出的异常
     */
    public PackageDetailBean activateGame(Context context) throws Exception {
        if (context == null) return null;

        // 构建请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("pkgbnd", context.getPackageName());
        // actived is 0 while the first-use flag is set and 1 afterwards. The first launch sends 0;
        // every call after a successful activation sends 1.
        paramsMap.put("actived", YLSharePreferences.isFirstUseApp(context) ? 0 : 1);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送GET请求
        HttpCallResult callResult = callHttpRequestAndResponse(
            GET_PACKAGES_DETAIL,
            YJHttpUtils.toUrlEncodedFormParams(newParamsMap),
            "",
            HttpUtility.HttpMethod.GET
        );

        if (callResult.state == SUCCESS) {
            LogUtil.d("result:" + callResult.result);
            BaseBean<PackageDetailBean> baseBean = Utils.fromJson(callResult.result, new TypeToken<BaseBean<PackageDetailBean>>() {}.getType());
            if (baseBean != null) {
                if (baseBean.getCode() == 200) {
                    // The flag is cleared only after a 200 response, so a failed or rejected
                    // activation sends actived 0 again on the next call.
                    YLSharePreferences.setFirstUseApp(context, false);
                    return baseBean.getResult();
                }
            }
        }
        return null;
    }

    /**
     * 获取随机账号信息
     * @return 随机账号信息实体bean
     */
    public RandomAccountBean getRandomAccount() {
        // 构建请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        // The empty map still goes through getEncryptionMap, so the request carries only what that
        // method returns for an empty map.
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送请求
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getSDKUrl() + "/users/random",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap)
        );

        if (callResult.state == SUCCESS) {
            LogUtil.d("result:" + callResult.result);
            BaseBean<RandomAccountBean> baseBean = Utils.fromJson(callResult.result, new TypeToken<BaseBean<RandomAccountBean>>() {}.getType());
            if (baseBean != null) {
                if (baseBean.getCode() == 200) {
                    return baseBean.getResult();
                }
            }
        }
        return null;
    }

    /**
     * 获取验证码
     * @param drive 账号类型
     * @param verify 验证类型
     * @param username 账号名
     * @return 验证码发送结果
     */
    public BaseBean getVerificationCode(DriveEnum drive, VerifyEnum verify, String username) {
        // Missing input returns null without a log line, unlike the checks in LoginService.
        if (drive == null || verify == null || TextUtils.isEmpty(username)) {
            return null;
        }

        // 构建请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        // The enums contribute only their getDrive and getType values, sent under the keys driver
        // and type.
        paramsMap.put("driver", drive.getDrive());
        paramsMap.put("type", verify.getType());
        paramsMap.put("username", username);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送请求
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getSDKUrl() + "/users/sendVerifyCode",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap)
        );

        if (callResult.state == SUCCESS) {
            LogUtil.d("result:" + callResult.result);
            return Utils.fromJson(callResult.result, BaseBean.class);
        }
        return null;
    }

    /**
     * 忘记密码
     * @param username 账号
     * @param password 新密码
     * @param verifyCode 验证码
     * @return 密码重置结果
     */
    public BaseBean forgetPassword(String username, String password, String verifyCode) {
        // All three values are required. The same null is returned for a failed request, so the
        // caller cannot tell the two cases apart.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyCode)) {
            return null;
        }

        // 构建请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("verify", verifyCode);
        paramsMap.put("password", password);
        paramsMap.put("username", username);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送请求
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getSDKUrl() + "/users/forgetPwd",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap)
        );

        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, BaseBean.class);
        }
        return null;
    }

    /**
     * 上报数据
     * @param media 媒体标识
     * @param entension 扩展参数
     * @param promotion_id 推广ID
     */
    public void reportedData(String media, String entension, String promotion_id) {
        // promotion_id is not checked and may be null; only media and extension must be non-empty.
        if (TextUtils.isEmpty(media) || TextUtils.isEmpty(entension)) {
            LogUtil.d("reportedData ignored: media or extension is empty");
            return;
        }
        
        // 构建请求参数
        Map<String, Object> paramsMap = getBaseParams();
        paramsMap.put("appv", SDKConfig.APPV);
        paramsMap.put("act", "mediaReport");
        paramsMap.put("media", media);
        paramsMap.put("extension", entension);
        // The report is sent unencrypted as a GET, and its result is discarded, so a failed report
        // is not visible to the caller.
        paramsMap.put("promotion_id", promotion_id);

        // 发送GET请求
        callHttpRequestAndResponse(
                YLManager.getInstance().getReportUrl() + "/comapi",
                YJHttpUtils.toUrlEncodedFormParams(paramsMap),
                "",
                HttpUtility.HttpMethod.GET
        );
    }
}
