/*
 * Creates payment orders and queries their results for the signed-in user. Both methods read the
 * current UserBean from YLManager and return null before any request if it is missing or lacks a
 * uid or token. Otherwise the token is sent alongside the encrypted form to a path under the pay
 * URL. getPayOrder creates an order from the caller's payment parameters. getPayResult looks an
 * order up by its number and merges key-value pairs from an asset properties file into the query.
 * A SUCCESS state is parsed into a typed BaseBean without checking its code; any other state gives
 * null.
 */
package com.fenmevel.core.service;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.network.HttpCallResult;
import com.fenmevel.core.network.YJHttpUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付服务类，负责处理支付相关的业务逻辑
 * 包括创建支付订单、查询支付结果等核心支付流程
 */
public class PayService extends BaseService {

    // 媒体配置文件名
    private static final String MEDIA_CONFIG = "media_config.properties";

    /**
     * 创建支付订单
     * @param params 支付参数，包含订单金额、商品信息、角色信息等必要支付数据
     * @return 包含支付订单信息的响应结果，成功时返回订单详情，失败返回null
     */
    public BaseBean<PayBean> getPayOrder(YLPayParams params) {
        // Login is checked before params, so a null params with no session logs only the login
        // message.
        UserBean userBean = YLManager.getInstance().getUserBean();
        // 检查用户登录状态，确保已登录并获取了有效的uid和token
        if (userBean == null || TextUtils.isEmpty(userBean.getUid()) || TextUtils.isEmpty(userBean.getToken())) {
            LogUtil.d("getPayOrder ignored: user not login");
            return null;
        }

        if (params == null) {
            LogUtil.d("getPayOrder ignored: pay params is null");
            return null;
        }

        // 构建创建订单的请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", userBean.getUid());
        paramsMap.put("money", params.getMoneyText());
        paramsMap.put("cburl", params.getCburl());
        paramsMap.put("attach", params.getAttach());
        paramsMap.put("sid", params.getSid());
        paramsMap.put("servername", params.getServername());
        paramsMap.put("roleid", params.getRoleid());
        paramsMap.put("rolename", params.getRolename());
        paramsMap.put("rolelevel", params.getRoleLevel());
        paramsMap.put("productid", params.getProductid());
        paramsMap.put("productdesc", params.getProductdesc());
        paramsMap.put("productname", params.getProductname());
        paramsMap.put("vip", params.getVip());
        // Every value here is read from params without checks, so null fields are handed to the
        // encoder as they are.
        paramsMap.put("istest", params.getIstest());

        // 对请求参数进行加密处理
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求到支付服务器创建订单
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getPayUrl() + "/orders/create",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap),
                userBean.getToken()
        );

        if (callResult.state == SUCCESS) {
            LogUtil.d("result:" + callResult.result);
            // 成功获取订单信息，转换为BaseBean<PayBean>格式返回
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<PayBean>>() {}.getType());
        }
        return null;
    }

    /**
     * 查询支付结果
     * @param payOrder 支付订单号，用于标识要查询的订单
     * @return 包含支付结果信息的响应对象，成功时返回支付结果详情，失败返回null
     */
    public BaseBean<PayResultBean> getPayResult(String payOrder) {
        UserBean userBean = YLManager.getInstance().getUserBean();
        // 检查用户登录状态，确保已登录并获取了有效的uid和token
        if (userBean == null || TextUtils.isEmpty(userBean.getUid()) || TextUtils.isEmpty(userBean.getToken())) {
            LogUtil.d("getPayResult ignored: user not login");
            return null;
        }

        // 检查支付订单号是否为空
        if (TextUtils.isEmpty(payOrder)) {
            LogUtil.d("getPayResult ignored: pay order is empty");
            return null;
        }

        // 从配置文件中读取媒体渠道相关配置信息
        Map<String, String> mediaMap = Utils.getAssetPropConfig(Utils.getContext(), MEDIA_CONFIG);

        // 构建查询订单的请求参数
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uid", userBean.getUid());
        paramsMap.put("out_trade_no", payOrder);
        // 将媒体配置参数添加到请求参数中
        if (mediaMap != null) {
            // uid and out_trade_no are put first and mediaMap afterwards, so a properties key
            // named uid or out_trade_no would replace them. A null mediaMap is skipped and the
            // query carries only those two fields.
            paramsMap.putAll(mediaMap);
        }

        // 对请求参数进行加密处理
        Map<String, Object> newParamsMap = getEncryptionMap(paramsMap);

        // 发送HTTP请求到支付服务器查询订单结果
        HttpCallResult callResult = callHttpRequestAndResponse(
                YLManager.getInstance().getPayUrl() + "/orders/getOrder",
                YJHttpUtils.toUrlEncodedFormParams(newParamsMap),
                userBean.getToken()
        );

        // The bean is returned whatever code the server set inside it, so callers must check that
        // code themselves.
        if (callResult.state == SUCCESS) {
            // 成功获取支付结果信息，转换为BaseBean<PayResultBean>格式返回
            return Utils.fromJson(callResult.result, new TypeToken<BaseBean<PayResultBean>>() {}.getType());
        }
        return null;
    }
}
