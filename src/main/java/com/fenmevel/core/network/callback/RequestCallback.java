/*
 * Defines the callback contract for finished network requests, together with the flag strings that
 * name each kind of request. The flag is passed as the first argument of onRequestFinished, and
 * DefaultCallback keeps the latest one for getFlag.
 */
package com.fenmevel.core.network.callback;

/**
 * T is the result type. DefaultCallback implements the raw interface, so its result arrives as
 * Object and is checked for BaseBean there.
 */
public interface RequestCallback<T> {
    /**
     * Each constant has a distinct value, so a callback can tell requests apart by the flag alone.
     */
    String REQUEST_FLAG_THIRD_PARTY_AUTO_LOGIN = "thirdPartyAutoLogin";// 第三方自动登录
    String REQUEST_FLAG_REGISTER_BY_PHONE = "registerByPhone";// 手机号码注册
    String REQUEST_FLAG_REGISTER_BY_ACCOUNT = "registerByAccount";// 账户注册
    String REQUEST_FLAG_GET_RANDOM_ACCOUNT = "getRandomAccount";// 随机账号
    String REQUEST_FLAG_REAL_NAME = "realName";
    String REQUEST_FLAG_PAY = "pay";
    String REQUEST_FLAG_ORDER = "order";
    /**
     * NPPA verify, submit and query each have their own flag, separate from REQUEST_FLAG_REAL_NAME
     * and REQUEST_FLAG_REALNAME_STATE.
     */
    String REQUEST_FLAG_NPPA_VERIFY = "nppaRealNameVerify";
    String REQUEST_FLAG_NPPA_SUBMIT = "nppaSubmitAction";
    String REQUEST_FLAG_NPPA_QUERY = "nppaRealNameQuery";
    String REQUEST_FLAG_REPORT_LEVEL = "reportLevel";
    String REQUEST_FLAG_REPORT_PAY_LEVEL = "reportPayLevel";
    String REQUEST_FLAG_PAY_SUPPORT_METHOD = "supportPaymentMethod";
    /**
     * There is one upload flag per payment channel: Alipay info, WeChat info and UPMP order info.
     */
    String REQUEST_FLAG_UPLOAD_ALIPAY = "uploadsAlipayInfo";
    String REQUEST_FLAG_UPLOAD_WXPAY = "uploadsWechatInfo";
    String REQUEST_FLAG_UPLOAD_UPMPPAY = "uploadsUpmpOrderInfo";
    String REQUEST_FLAG_PLATFORM_PAY = "platformPay";
    String REQUEST_FLAG_PAY_SUBMIT_DATA = "submitPayData";
    String REQUEST_FLAG_SUBMIT_DATA = "submitData2Server";
    String REQUEST_FLAG_SEND_CODE_TO_PHONE = "sendCode2Phone";// 手机号验证码
    String REQUEST_FLAG_LOGIN_TYPE = "getLoginType";// 获取登录方式
    String REQUEST_FLAG_LOGIN = "login";
    String REQUEST_FLAG_GET_TOKEN = "token";
    String REQUEST_FLAG_REALNAME_STATE = "getRealNameVerifiedState";
    String REQUEST_FLAG_GET_ANNOUNCEMENT = "getAnnouncement";// 获取公告
    String REQUEST_FLAG_HIDE_FLOAT_WIN = "hideFloatWin";// 隐藏浮窗
    String REQUEST_FLAG_CHECK_VERSION_UPDATE = "checkVersionUpdate";// 检查版本更新
    String REQUEST_FLAG_CHECK_PAY_STATE = "checkPayState";// 检查支付状态
    String REQUEST_FLAG_GET_GIFT_INFO = "getGiftInfo";// 获取礼包信息
    String REQUEST_FLAG_GET_GIFT_CODE = "getGiftCode";// 获取礼包码
    String REQUEST_FLAG_GET_GAME_INFO = "getGameInfo";// 获取游戏信息
    String REQUEST_FLAG_GET_MESSAGE_INFO = "getMessageInfo";// 获取消息信息
    String REQUEST_FLAG_UPDATE_MESSAGE_STATE = "updateMsgReadState";// 更新消息已读状态
    String REQUEST_FLAG_GET_USER_STATUS = "getUserStatus";
    String REQUEST_FLAG_LOGINREG_PHONE = "loginAndRegWithPhone";
    String REQUEST_FLAG_LOGINREG_PHONE_CODE = "loginAndRegWithPhoneCode";
    String REQUEST_FLAG_FIND_PASSWORD = "findPassword";
    String REQUEST_FLAG_MODIFY_PASSWORD = "modifyPassword";
    String REQUEST_FLAG_GET_FIND_PWD_VERIFICATION_CODE = "getFindPasswordVerificationCode";
    String REQUEST_FLAG_VERIFY_FIND_PWD_VERIFICATION_CODE = "verifyFindPasswordVerificationCode";
    String REQUEST_FLAG_GET_BIND_VERIFICATION_CODE = "getBindPhoneVerificationCode";
    String REQUEST_FLAG_BIND_PHONE = "bindPhone";
    String REQUEST_FLAG_HEARTBEAT = "heartbeat";
    String REQUEST_FLAG_GET_BOUND_PHONE_ACCOUNT = "getBoundPhoneAccountList";
    String REQUEST_FLAG_LOGOUT = "logout";
    String REQUEST_FLAG_REGISTER_VERIFICATION_CODE = "getRegisterVerificationCode";//获取注册验证码

    /**
     * YLRequestSend calls this inside a Runnable posted to a Handler, on the main thread by
     * default. Any Throwable thrown here is printed and swallowed there.
     */
    void onRequestFinished(String flag, T object);
}
