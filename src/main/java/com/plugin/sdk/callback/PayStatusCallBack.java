/*
 * Every method is abstract, so an implementer must handle all four outcomes, unlike LoginCallBack
 * with its empty defaults.
 */
package com.plugin.sdk.callback;

public interface PayStatusCallBack {

    // 支付成功
    void paySuccessful();

    // 支付失败
    void payFailed();

    // 取消支付
    void closePay();

    // 需要服务端校验的支付数据
    void verificationData(int payType, String data);
}
