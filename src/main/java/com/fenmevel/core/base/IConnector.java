/*
 * Contract for the network connector that IPresenter.openConnection returns. Every method returns
 * void, so results come back through the RequestCallback argument where one is taken, not as a
 * return value. doRequest is the generic route: it runs a caller-supplied IRequest under an action
 * name. The named methods cover account, phone, message, payment, reporting and content calls. A
 * few methods take no callback, so a caller gets no result from them through this interface.
 */
package com.fenmevel.core.base;

import android.content.Context;

import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.network.callback.RequestCallback;

public interface IConnector extends CommonConnector {
    <T> void doRequest(String actionCode, IRequest<T> request,RequestCallback requestCallback);

    //实名认证
    void realNameVerify(String realName, String idCard,String uid,String token,RequestCallback requestCallback);
    //获取绑定手机验证码
    void getBindPhoneVerificationCode(String phone, RequestCallback requestCallback);

    /**
     * Phone methods take the number as a plain String, and nothing in the signatures checks its
     * format.
     */
    void requestLoginPhoneCode(String phone,RequestCallback requestCallback);

    void requestBindPhone(String phone, RequestCallback requestCallback);

    void getBoundPhoneAccountList(String phone, RequestCallback requestCallback);

    /**
     * Takes both the phone and a code, unlike requestBindPhone above, which takes the phone alone.
     */
    void bindPhone(String phone, String code, RequestCallback requestCallback);

    void unbindPhone(String phone, String code, RequestCallback requestCallback);



    /*
        ===============Message===================
     */
    void getMessageInfo(RequestCallback requestCallback);
    void updateMsgReadState(String msgID, RequestCallback requestCallback);


    void getFloatViewInfo(RequestCallback requestCallback);

    /*
    ===============pay=======================
 */

    void uploadsWechatPayInfo(String result, String resultStatus, String orderId,String ext,RequestCallback requestCallback);

    /**
     * The three upload methods share one parameter order (result, resultStatus, orderId, ext, then
     * the callback), so a call site can move between channels by changing only the method name.
     */
    void uploadsAlipayInfo(String result, String resultStatus, String orderId,String ext, RequestCallback requestCallback);

    /**
     * @param orderId 订单id
     */
    void uploadsUpmpOrderInfo(String result, String resultStatus, String orderId,String ext, RequestCallback requestCallback);

    /**
     * Takes only the order id, so it does not depend on which of the three upload methods was
     * used.
     */
    void getOrderPayState(String orderId, RequestCallback requestCallback);

    /**
     * 激活游戏
     */
    <T> void activateGame(Context context, RequestCallback<T> requestCallback);
    /**
     * 修改密码
     */
    void modifyPassword(String oldPassword, String newPassword, RequestCallback requestCallback);
    /**
     * 登出
     */
    void logout(Context context, RequestCallback requestCallback);
    /**
     * 登入
     */
    void login(Context context, String account, String password, RequestCallback requestCallback);

    /**
     * Unlike login, the WeChat and Douyin logins take only a code and no Context.
     */
    void loginWithWeChat(String code,RequestCallback requestCallback);

    /**
     * 上报等级
     */
    void requestReportLevel(String subType,int type,RequestCallback requestCallback);
    /**
     * 上报充值
     */
    void requestReportPay(RequestCallback requestCallback);

    void findPassword(String phone, String code, RequestCallback requestCallback);

    void registerByPhone(String phone,String code, String password, RequestCallback requestCallback);

    void registerByAccount(Context context, String account, String password, RequestCallback requestCallback);


    void getRegisterVerificationCode(String phone, RequestCallback requestCallback);

    void getHistoryAccount(Context context,RequestCallback requestCallback);

    void getRandomAccount(Context context,RequestCallback requestCallback);

    void getFindPasswordVerificationCode(String phone, String code,RequestCallback requestCallback);

    void findPasswordByVerify(String phone, String password, String code, RequestCallback requestCallback);

    /**
     * Unlike modifyPassword, this variant also takes the uid and token as explicit arguments.
     */
    void resetPassword(String uid, String oldPassword, String newPassword, String token, RequestCallback requestCallback);

    void getGameInfo(RequestCallback requestCallback);

    void getRealNameVerifiedState(String game, RequestCallback requestCallback);

    void supportPaymentMethod(int channelId, RequestCallback requestCallback);

    void getPayType(int method, RequestCallback requestCallback);

    /**
     * Takes no callback, so the signature gives a caller no way to learn whether the token request
     * succeeded.
     */
    void requestToken(String account, String token);

    /**
     * Here the callback comes before the int position, the reverse of most methods, so check the
     * argument order at each call.
     */
    void getAnnouncement(RequestCallback requestCallback,int position);
    void loginAndRegWithPhone(String phone,String code, RequestCallback requestCallback);

    void getGiftInfo(RequestCallback requestCallback);

    void getGiftCode(String game, RequestCallback requestCallback);

    void thirdPartyAutoLogin(RequestCallback requestCallback);

    void getLoginChannelType(RequestCallback requestCallback);

    void loginWithDouyin(String code, RequestCallback requestCallback);

    /**
     * Takes the name and id card without the uid and token that realNameVerify requires.
     */
    void nppaRealNameVerify(String realName, String idCard,RequestCallback requestCallback);

    void nppaRealNameQuery(RequestCallback requestCallback);

    void nppaSubmitAction(int flags, String content, String message,RequestCallback requestCallback);
    /*
    展示在线客服
     */
    void getCustomerServiceContact(Context context, String appId, String subappId, String roleID, String serverID, RequestCallback requestCallback);


    /**
     * The amount is a String passed with a currency string and an int type, so the caller formats
     * the amount.
     */
    void uploadPayData(String amount, String currency, int type, RequestCallback requestCallback);

    void getHideFloatView(RequestCallback requestCallback);

    void sendCode2Phone(String phone, RequestCallback requestCallback);

    void getUserStatus(RequestCallback requestCallback);

    /**
     * 用户优惠券列表
     */
    void userVoucherList(RequestCallback requestCallback);

    /**
     * uploadBaseInfo and submitData take no callback, so the outcome of either is not reported
     * through this interface.
     */
    void uploadBaseInfo(Context context);

    void submitData(YLUserExtraData extraData);

    void checkVersionUpdate(RequestCallback requestCallback);


    /**
     * The unit of work doRequest runs. execute produces the typed result and may throw any
     * Exception, which whoever calls execute must catch or declare.
     */
    interface IRequest<T> {
        public T execute() throws Exception;
    }


}
