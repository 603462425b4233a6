/*
 * Turns each account, login, payment and reporting operation into an IRequest whose execute()
 * calls a new LoginService, SystemService, UserCenterService or PayService, and hands it to
 * doRequest. doRequest runs the request on a YLThreadManager worker and catches any Throwable, so
 * a failed call ends with a null result instead of an exception. When a callback is given, the
 * flag, result and callback go to YLRequestSend.doRequestFinished. The class is a lazily created
 * singleton with no other fields, so calls share no state here beyond what the services themselves
 * keep.
 */
package com.fenmevel.core;

import android.content.Context;

import com.fenmevel.core.base.IConnector;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.HeartBeatBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.model.ProtocolBean;
import com.fenmevel.core.model.RandomAccountBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.network.YLRequestSend;
import com.fenmevel.core.network.YLThreadManager;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.service.LoginService;
import com.fenmevel.core.service.PayService;
import com.fenmevel.core.service.SystemService;
import com.fenmevel.core.service.UserCenterService;
import com.fenmevel.core.utils.LogUtil;

import java.util.List;

public class SDKConnectorImpl implements IConnector {

    /**
     * Created on the first getInstance call; the private constructor stops other code from making
     * a second instance.
     */
    private static SDKConnectorImpl instance;

    /**
     * Takes the class lock on every call, so two threads racing on first use still end up with one
     * instance; the field is only written while the lock is held.
     */
    public static SDKConnectorImpl getInstance() {
        synchronized (SDKConnectorImpl.class) {
            if (null == instance) {
                instance = new SDKConnectorImpl();
            }
        }

        return instance;
    }

    private SDKConnectorImpl() {
    }

    /**
     * Overload with an empty flag. The flag reaches YLRequestSend.doRequestFinished unchanged, and
     * every request in this class uses the empty one except heartbeat.
     */
    public <T> void doRequest(final IRequest<T> request, RequestCallback callback) {
        doRequest("", request, callback);
    }

    @Override
    public <T> void doRequest(final String flag, final IRequest<T> request, final RequestCallback callback) {
        // A null request is only logged, and the callback is never invoked for it.
        if (null == request) {
            LogUtil.w("IRequest must not be null");
            return;
        }
        // Work is queued on YLThreadManager, so this method returns before execute() starts, and
        // callers must not expect the result on their own thread.
        YLThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as null, so if execute() throws, the callback still runs with a null
                // result and must handle that case.
                T result = null;
                try {
                    result = request.execute();
                } catch (Throwable e) {
                    LogUtil.e("IConnector doRequest Throwable");
                    e.printStackTrace();
                    if (result instanceof Number)
                        result = (T) Integer.valueOf(0);
                }
                // submitData and reportedData pass a null callback, so their results are dropped
                // here. Otherwise doRequestFinished is called from the worker thread.
                if (null != callback)
                    YLRequestSend.doRequestFinished(flag, result, callback);
            }
        });
    }

    @Override
    public <T> void activateGame(final Context context, RequestCallback<T> callback) {
        // The context is captured and only used inside execute() on the worker thread. The
        // PackageDetailBean from SystemService.activateGame is what doRequestFinished receives.
        doRequest("", new IRequest<PackageDetailBean>() {
            @Override
            public PackageDetailBean execute() throws Exception {
                // A new service object is built for each request, so no service instance is shared
                // between concurrent worker threads.
                SystemService systemService = new SystemService();
                return systemService.activateGame(context);
            }
        }, callback);
    }

    public <T> void inited(final Context context, RequestCallback<T> callback) {
        // Delivers the ProtocolBean from SystemService.inited, with the empty flag chosen by the
        // two-argument doRequest.
        doRequest(new IRequest<ProtocolBean>() {
            @Override
            public ProtocolBean execute() throws Exception {
                SystemService systemService = new SystemService();
                return systemService.inited(context);
            }
        }, callback);
    }

    @Override
    public void getRandomAccount(Context context, RequestCallback callback) {
        // The result is the RandomAccountBean from SystemService.getRandomAccount; no input from
        // the caller is sent.
        doRequest("", new IRequest<RandomAccountBean>() {
            @Override
            public RandomAccountBean execute() throws Exception {
                return new SystemService().getRandomAccount();
            }
        }, callback);
    }

    @Override
    public void registerByAccount(Context context, final String username, final String pwd, RequestCallback callback) {
        // Registers through LoginService.accountRegist with the captured username and password;
        // the BaseBean<UserBean> goes to the callback.
        doRequest("", new IRequest<BaseBean<UserBean>>() {
            @Override
            public BaseBean<UserBean> execute() throws Exception {
                return new LoginService().accountRegist(username, pwd);
            }
        }, callback);
    }

    /**
     * Resumes a session from a token and uid the caller already holds, through
     * LoginService.autoLogin, without a password.
     */
    public void autoLogin(Context context, final String token, final String uid, RequestCallback requestCallback) {
        doRequest(new IRequest<BaseBean<UserBean>>() {
            @Override
            public BaseBean<UserBean> execute() throws Exception {
                LoginService loginService = new LoginService();
                return loginService.autoLogin(token, uid);
            }
        }, requestCallback);
    }

    @Override
    public void login(Context context, final String account, final String pwd, RequestCallback callback) {
        // Password login through LoginService.accountLogin; the BaseBean<UserBean> result reaches
        // the callback even when it reports a failure.
        doRequest(new IRequest<BaseBean<UserBean>>() {
            @Override
            public BaseBean<UserBean> execute() throws Exception {
                return new LoginService().accountLogin(account, pwd);
            }
        }, callback);
    }

    public void getVerificationCode(final DriveEnum driveEnum, final VerifyEnum verificationType, final String phone, RequestCallback requestCallback) {
        // driveEnum and verificationType are forwarded unchanged to
        // SystemService.getVerificationCode, which decides which code is sent to the phone.
        doRequest(new IRequest<BaseBean>() {
            @Override
            public BaseBean execute() throws Exception {
                SystemService systemService = new SystemService();
                return systemService.getVerificationCode(driveEnum, verificationType, phone);
            }
        }, requestCallback);
    }

    @Override
    public void loginAndRegWithPhone(final String phone, final String code, RequestCallback callback) {
        // One call serves both phone login and phone registration; LoginService.phoneLogin
        // receives the phone and the code the user entered.
        doRequest(new IRequest<BaseBean<UserBean>>() {
            @Override
            public BaseBean<UserBean> execute() throws Exception {
                return new LoginService().phoneLogin(phone, code);
            }
        }, callback);
    }

    @Override
    public void findPasswordByVerify(final String phone, final String password, final String code, RequestCallback requestCallback) {
        // The argument order changes from phone, password, code here to forgetPassword(phone,
        // password, code), so the new password comes before the verification code.
        doRequest(new IRequest<BaseBean>() {
            @Override
            public BaseBean execute() throws Exception {
                return new SystemService().forgetPassword(phone, password, code);
            }
        }, requestCallback);
    }

    /**
     * Fire-and-forget upload with no callback, so the game is never told whether it worked.
     */
    @Override
    public void submitData(final YLUserExtraData ylUserExtraData) {
        // uid and token are read on the calling thread before queuing, so the upload uses the user
        // logged in at call time. With no user, both are passed on as null.
        UserBean userBean = YLManager.getInstance().getUserBean();
        final String uid = userBean == null ? null : userBean.getUid();
        final String token = userBean == null ? null : userBean.getToken();
        doRequest(new IRequest<Void>() {
            @Override
            public Void execute() throws Exception {
                new LoginService().submitData(ylUserExtraData, uid, token);
                return null;
            }
        }, null);
    }

    @Override
    public void realNameVerify(final String realName, final String idCard, final String uid, final String token, RequestCallback requestCallback) {
        // Unlike submitData, uid and token come from the caller, not from YLManager's current
        // user.
        doRequest(new IRequest<BaseBean>() {
            @Override
            public BaseBean execute() throws Exception {
                return new LoginService().realName(realName, idCard, uid, token);
            }
        }, requestCallback);
    }

    public void heartbeat(final String uid, final String token, final long enterTime, RequestCallback requestCallback) {
        // The only request tagged "heartbeat", which lets doRequestFinished tell its result apart;
        // enterTime is forwarded unchanged to LoginService.heartbeat.
        doRequest("heartbeat", new IRequest<BaseBean<HeartBeatBean>>() {
            @Override
            public BaseBean<HeartBeatBean> execute() throws Exception {
                LoginService loginService = new LoginService();
                return loginService.heartbeat(uid, token, enterTime);
            }
        }, requestCallback);
    }

    @Override
    public void resetPassword(final String uid, final String oldPwd, final String newPwd, final String token, RequestCallback requestCallback) {
        // Both the old and new passwords are sent, with the uid and token, to
        // UserCenterService.resetPassword; the result carries a UserBean.
        doRequest(new IRequest<BaseBean<UserBean>>() {
            @Override
            public BaseBean<UserBean> execute() throws Exception {
                return new UserCenterService().resetPassword(uid, oldPwd, newPwd, token);
            }
        }, requestCallback);
    }

    @Override
    public void bindPhone(final String phone, final String code, RequestCallback requestCallback) {
        // Binds the phone through UserCenterService.bindPhone using only the phone and code; no
        // uid or token is passed from here.
        doRequest(new IRequest<BaseBean>() {
            @Override
            public BaseBean execute() throws Exception {
                return new UserCenterService().bindPhone(phone, code);
            }
        }, requestCallback);
    }

    public void getPayOrder(final YLPayParams payParams, RequestCallback requestCallback) {
        // Creates the server order for the given YLPayParams through PayService.getPayOrder; the
        // PayBean in the result goes to the callback.
        doRequest(new IRequest<BaseBean<PayBean>>() {
            @Override
            public BaseBean<PayBean> execute() throws Exception {
                return new PayService().getPayOrder(payParams);
            }
        }, requestCallback);
    }

    @Override
    public void unbindPhone(final String phone, final String code, RequestCallback requestCallback) {
        // Mirror of bindPhone, calling UserCenterService.unbindPhone with the same phone-and-code
        // inputs.
        doRequest(new IRequest<BaseBean>() {
            @Override
            public BaseBean execute() throws Exception {
                return new UserCenterService().unbindPhone(phone, code);
            }
        }, requestCallback);
    }

    public void getPayResult(final String payOrder, RequestCallback callback) {
        // Looks up the state of an existing order by its id through PayService.getPayResult.
        doRequest(new IRequest<BaseBean<PayResultBean>>() {
            @Override
            public BaseBean<PayResultBean> execute() throws Exception {
                return new PayService().getPayResult(payOrder);
            }
        }, callback);
    }

    @Override
    public void reportedData(final String media, final String extension, final String promotion_id) {
        // Fire-and-forget: media, extension and promotion_id go to SystemService.reportedData, and
        // the null callback means no result is returned.
        doRequest(new IRequest<Void>() {
            @Override
            public Void execute() throws Exception {
                SystemService systemService = new SystemService();
                systemService.reportedData(media, extension, promotion_id);
                return null;
            }
        }, null);
    }

    public void cancleAccount(RequestCallback requestCallback) {
        // Takes no user data here and delegates account cancellation entirely to
        // LoginService.cancleAccount.
        doRequest(new IRequest<BaseBean>() {
            @Override
            public BaseBean execute() throws Exception {
                return new LoginService().cancleAccount();
            }
        }, requestCallback);
    }

    @Override
    public void userVoucherList(RequestCallback requestCallback) {
        // Unlike most calls here, the result is a plain List<VoucherItem>, not a BaseBean, so
        // callbacks must expect a list or null.
        doRequest(new IRequest<List<VoucherItem>>() {
            @Override
            public List<VoucherItem> execute() throws Exception {
                return new UserCenterService().userVoucherList();
            }
        }, requestCallback);
    }

    @Override
    public void loginWithWeChat(final String code, RequestCallback callback) {
        // Exchanges the WeChat authorization code through LoginService.weChatLogin for a
        // BaseBean<UserBean>.
        doRequest(new IRequest<BaseBean<UserBean>>() {
            @Override
            public BaseBean<UserBean> execute() throws Exception {
                return new LoginService().weChatLogin(code);
            }
        }, callback);
    }

    @Override
    public void loginWithDouyin(final String code, RequestCallback callback) {
        // Same flow as loginWithWeChat, but the code goes to LoginService.douyinLogin.
        doRequest(new IRequest<BaseBean<UserBean>>() {
            @Override
            public BaseBean<UserBean> execute() throws Exception {
                return new LoginService().douyinLogin(code);
            }
        }, callback);
    }

    @Override
    public void logout(Context context, RequestCallback requestCallback) {

    }

    @Override
    public void nppaRealNameQuery(RequestCallback requestCallback) {

    }

    @Override
    public void nppaRealNameVerify(String realName, String idCard, RequestCallback requestCallback) {

    }

    @Override
    public void nppaSubmitAction(int flags, String content, String message, RequestCallback requestCallback) {

    }

    @Override
    public void sendCode2Phone(String phone, RequestCallback requestCallback) {

    }

    @Override
    public void getPayType(int method, RequestCallback requestCallback) {

    }

    @Override
    public void getLoginChannelType(RequestCallback requestCallback) {

    }

    @Override
    public void modifyPassword(String oldPassword, String newPassword, RequestCallback requestCallback) {

    }

    @Override
    public void getHistoryAccount(Context context, RequestCallback requestCallback) {

    }

    @Override
    public void getRealNameVerifiedState(String game, RequestCallback requestCallback) {

    }

    @Override
    public void getGiftInfo(RequestCallback requestCallback) {

    }

    @Override
    public void updateMsgReadState(String msgId, RequestCallback requestCallback) {

    }

    @Override
    public void getOrderPayState(String orderId, RequestCallback requestCallback) {

    }

    @Override
    public void getCustomerServiceContact(Context context, String appId, String subappId, String roleID, String serverID, RequestCallback requestCallback) {

    }

    @Override
    public void getRegisterVerificationCode(String phone, RequestCallback requestCallback) {

    }

    @Override
    public void getFindPasswordVerificationCode(String phone, String code, RequestCallback requestCallback) {

    }

    @Override
    public void getHideFloatView(RequestCallback requestCallback) {

    }

    @Override
    public void getBoundPhoneAccountList(String phoneNo, RequestCallback requestCallback) {

    }

    @Override
    public void registerByPhone(String phone, String code, String password, RequestCallback requestCallback) {

    }

    @Override
    public void requestBindPhone(String phone, RequestCallback requestCallback) {

    }

    @Override
    public void requestLoginPhoneCode(String phone, RequestCallback requestCallback) {

    }

    @Override
    public void getMessageInfo(RequestCallback requestCallback) {

    }

    @Override
    public void getBindPhoneVerificationCode(String phone, RequestCallback requestCallback) {

    }

    @Override
    public void findPassword(String phone, String code, RequestCallback requestCallback) {

    }

    @Override
    public void uploadsAlipayInfo(String result, String resultStatus, String orderId, String ext, RequestCallback requestCallback) {

    }

    @Override
    public void uploadsUpmpOrderInfo(String result, String resultStatus, String orderId, String ext, RequestCallback requestCallback) {

    }

    @Override
    public void uploadsWechatPayInfo(String result, String resultStatus, String orderId, String ext, RequestCallback requestCallback) {

    }

    @Override
    public void getAnnouncement(RequestCallback requestCallback, int position) {

    }

    @Override
    public void getFloatViewInfo(RequestCallback requestCallback) {

    }

    @Override
    public void getUserStatus(RequestCallback requestCallback) {

    }

    @Override
    public void getGiftCode(String game, RequestCallback requestCallback) {

    }

    @Override
    public void requestReportLevel(String subType, int type, RequestCallback requestCallback) {

    }

    @Override
    public void requestReportPay(RequestCallback requestCallback) {

    }

    @Override
    public void checkVersionUpdate(RequestCallback requestCallback) {

    }

    @Override
    public void supportPaymentMethod(int channelId, RequestCallback requestCallback) {

    }

    @Override
    public void requestToken(String account, String token) {

    }

    @Override
    public void thirdPartyAutoLogin(RequestCallback requestCallback) {

    }

    @Override
    public void uploadBaseInfo(Context context) {

    }

    @Override
    public void uploadPayData(String amount, String currency, int type, RequestCallback requestCallback) {

    }

    @Override
    public void getGameInfo(RequestCallback requestCallback) {

    }
}
