/*
 * Account-management calls for a signed-in user: changing the password, binding and unbinding a
 * phone number, and listing the user's vouchers. resetPassword takes uid and token as arguments,
 * while the other three read them from the UserBean held by YLManager. Each returns null before
 * any request when a required value is null or empty, using the local isEmpty check. The password
 * and phone requests encrypt their form with getEncryptionMap and send it with the token to a path
 * under the SDK URL, returning the parsed BaseBean on SUCCESS. The voucher list instead goes as a
 * plain GET to the pay URL and is unwrapped only when the code is 200.
 */
package com.fenmevel.core.service;

import com.google.gson.reflect.TypeToken;
import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.network.HttpCallResult;
import com.fenmevel.core.network.HttpUtility;
import com.fenmevel.core.network.YJHttpUtils;
import com.fenmevel.core.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterService extends BaseService {

    /**
     * 重置密码
     * @param uid          用户uid
     * @param oldPassword  旧密码
     * @param password     新密码
     * @param token        用户token
     */
    public BaseBean<UserBean> resetPassword(String uid, String oldPassword, String password, String token) {
        // The session in YLManager is not consulted here, so whatever uid and token the caller
        // passes are the ones sent.
        if (isEmpty(uid) || isEmpty(token) || isEmpty(oldPassword) || isEmpty(password)) {
            return null;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", uid);
        paramsMap.put("oldpassword", oldPassword);
        paramsMap.put("password", password);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getSDKUrl() + "/users/resetPwd",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap),
                token
        );
        if (callResult.state == SUCCESS) {
            // The reply is parsed as BaseBean<UserBean> through a TypeToken, and its code is not
            // checked here.
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<UserBean>>() {
            }.getType());
        }
        return null;
    }

    /**
     * 绑定手机号
     * @param phone      手机号
     * @param verifyCode 验证码
     * @return 绑定结果
     */
    public BaseBean bindPhone(String phone, String verifyCode) {
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (userBean == null || isEmpty(userBean.getUid()) || isEmpty(userBean.getToken()) || isEmpty(phone) || isEmpty(verifyCode)) {
            return null;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", userBean.getUid());
        // bindPhone and unbindPhone build the same four fields, type mobile with the number under
        // value. They differ only in the /users/bind or /users/unbind path.
        paramsMap.put("type", "mobile");
        paramsMap.put("value", phone);
        paramsMap.put("verify", verifyCode);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getSDKUrl() + "/users/bind",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap),
                userBean.getToken()
        );
        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, BaseBean.class);
        }
        return null;
    }

    /**
     * 解绑手机号
     * @param phone      手机号
     * @param verifyCode 验证码
     * @return 解绑结果
     */
    public BaseBean unbindPhone(String phone, String verifyCode) {
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (userBean == null || isEmpty(userBean.getUid()) || isEmpty(userBean.getToken()) || isEmpty(phone) || isEmpty(verifyCode)) {
            return null;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", userBean.getUid());
        paramsMap.put("type", "mobile");
        paramsMap.put("value", phone);
        paramsMap.put("verify", verifyCode);
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getSDKUrl() + "/users/unbind",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap),
                userBean.getToken()
        );
        if (callResult.state == SUCCESS) {
            return Utils.fromJson(callResult.result, BaseBean.class);
        }
        return null;
    }

    /**
     * 用户优惠券列表
     * @return 优惠券列表，失败返回null
     */
    public List<VoucherItem> userVoucherList() {
        UserBean userBean = YLManager.getInstance().getUserBean();
        if (userBean == null || isEmpty(userBean.getUid()) || isEmpty(userBean.getToken())) {
            return null;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", userBean.getUid());
        // The voucher query is not encrypted. uid and the game id from metadata are sent as plain
        // GET parameters together with the token.
        paramsMap.put("gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getPayUrl() + "/voucher/userVoucherList",
                YJHttpUtils.toUrlEncodedFormParams(paramsMap),
                userBean.getToken(),
                HttpUtility.HttpMethod.GET
        );
        if (callResult.state == SUCCESS) {
            BaseBean<List<VoucherItem>> baseBean = Utils.fromJson(callResult.result, new TypeToken<BaseBean<List<VoucherItem>>>() {
            }.getType());
            // A null bean or any code other than 200 returns null, so an error code looks the same
            // as a failed request. A 200 reply with an empty list returns that empty list.
            if (baseBean != null && baseBean.getCode() == 200) {
                return baseBean.getResult();
            }
        }
        return null;
    }

    /**
     * Matches TextUtils.isEmpty for null and zero-length text, so a string of spaces counts as
     * non-empty.
     */
    private boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
