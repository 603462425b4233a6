/*
 * Runs account registration, login, auto-login and real-name verification through the
 * SDKConnectorImpl singleton and reports each outcome to an IActionContainer, keyed by a request
 * id. Each login-style call shows progress and calls beginLoginSession. The callbacks then check
 * the returned version with isLoginSessionValid, so a result belonging to a session that is no
 * longer valid is dropped. Real-name verification instead captures the user's uid and token and
 * drops responses once the current user no longer matches them. Results reach the container only
 * through notifyDataChanged, which always runs on the main thread, and are discarded if no
 * container has been set.
 */
package com.fenmevel.core.present;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.dialog.YJLoginDialog;
import com.fenmevel.core.impl.SDKLoginCredentialsImpl;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.network.callback.DefaultCallback;
import com.fenmevel.core.network.callback.LoginCallback;
import com.fenmevel.core.utils.HeartBeatManager;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.YLSharePreferences;

public class LoginPresent {

    /**
     * Bound to the main looper so that results produced on a worker thread can be posted to the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * May or may not be an Activity; getAliveActivity uses it only when it is an Activity that is
     * still alive.
     */
    private Context mContext;
    private IActionContainer mActionContainer;
    /**
     * Marker object passed as the data for ACTION_REQUEST_REALNAME_VERIFY when a local check fails
     * before any request is sent, so the container can tell it apart from a null result or a
     * BaseBean by identity.
     */
    public static final Object REAL_NAME_LOCAL_VALIDATION_FAILED = new Object();

    public LoginPresent(Context context) {
        this.mContext = context;
    }

    public void setActionContainer(IActionContainer actionContainer) {
        this.mActionContainer = actionContainer;
    }

    public void register(String userName, String password) {
        showProgress();
        // The session version is captured before the request, and every callback below compares it
        // against the manager so that late responses from an older attempt report nothing.
        final long loginSessionVersion = YLManager.getInstance().beginLoginSession();
        SDKConnectorImpl.getInstance().registerByAccount(mContext,userName, password, new LoginCallback<BaseBean<UserBean>>(loginSessionVersion) {

            @Override
            protected void onSuccess(BaseBean data) {
                super.onSuccess(data);
                // A success arriving for a session that is no longer valid is ignored completely,
                // including credential storage.
                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
                    return;
                }
                if (data != null) {
                    UserBean info = (UserBean) data.getResult();
                    // A result without a uid or token is treated as a failure: the whole BaseBean,
                    // not a UserBean, is reported under request id 0.
                    if (!isValidLoginUser(info)) {
                        notifyLoginUiFinished(loginSessionVersion, 0, data);
                        return;
                    }
                    notifyDataChanged(0, info);
                    // Credentials are stored only after a usable user was reported, so a failed or
                    // rejected registration never overwrites the saved account.
                    SDKLoginCredentialsImpl.getInstance(mContext).setCurrentAccount(userName, password);
                }
            }

            @Override
            protected void onFailed(BaseBean data) {
                super.onFailed(data);
                // Failures go through notifyLoginUiFinished, which applies the same
                // session-version check as the success path.
                notifyLoginUiFinished(loginSessionVersion, 0, data);
            }

            @Override
            protected void onNullResult(String msg) {
                super.onNullResult(msg);
                // A response with no body is reported as null data under request id 0.
                notifyLoginUiFinished(loginSessionVersion, 0, null);
            }
        });
    }

    /**
     * Success handling comes only from LoginCallback, while a failure on a still-valid session
     * offers manual login with the saved account.
     */
    public void autoLogin(String token, String uid, final YLAPI.SDKCallBack callBack) {
        final long loginSessionVersion = YLManager.getInstance().beginLoginSession();
        SDKConnectorImpl.getInstance().autoLogin(mContext,token, uid, new LoginCallback<BaseBean<UserBean>>(loginSessionVersion) {

            @Override
            public void onSuccess(BaseBean data) {
                super.onSuccess(data);
            }

            @Override
            protected void onFailed(BaseBean data) {
                super.onFailed(data);
                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
                    return;
                }
                // The dialog needs a live Activity; without one the failure produces no UI at all.
                Activity aliveActivity = getAliveActivity();
                if (aliveActivity == null) {
                    return;
                }
                AccountInfo accountInfo = YLSharePreferences.getAccount(aliveActivity);
                // The dialog appears only when an account was saved earlier, and it is prefilled
                // with that name and password.
                if (accountInfo != null) {
                    YJLoginDialog dialog = YJLoginDialog.getInstance(aliveActivity);
                    // The close button is hidden, so the user cannot dismiss the dialog without
                    // logging in.
                    dialog.setShowCloseButton(false);
                    dialog.setAccountText(accountInfo.getName());
                    dialog.setPasswordText(accountInfo.getPassword());

                    dialog.show();
                }
            }
        });
    }

    /**
     * Same flow as register, but it calls the login endpoint, and on a valid result it saves the
     * credentials that were typed in.
     */
    public void accountLogin(String userName, String userPassword) {
        showProgress();
        final long loginSessionVersion = YLManager.getInstance().beginLoginSession();
        SDKConnectorImpl.getInstance().login(mContext,userName, userPassword, new LoginCallback<BaseBean<UserBean>>(loginSessionVersion) {

            @Override
            protected void onSuccess(BaseBean data) {
                super.onSuccess(data);
                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
                    return;
                }
                if (data != null) {
                    UserBean info = (UserBean) data.getResult();
                    if (!isValidLoginUser(info)) {
                        notifyLoginUiFinished(loginSessionVersion, 0, data);
                        return;
                    }
                    notifyDataChanged(0, info);
                    SDKLoginCredentialsImpl.getInstance(mContext).setCurrentAccount(userName, userPassword);
                }
            }

            @Override
            protected void onFailed(BaseBean data) {
                super.onFailed(data);
                notifyLoginUiFinished(loginSessionVersion, 0, data);
            }

            @Override
            protected void onNullResult(String msg) {
                super.onNullResult(msg);
                notifyLoginUiFinished(loginSessionVersion, 0, null);
            }
        });
    }

    /**
     * Reports under ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER instead of 0. It saves no
     * credentials, because a phone and a one-time code are not reusable.
     */
    public void phoneLogin(String phone, String code) {
        showProgress();
        final long loginSessionVersion = YLManager.getInstance().beginLoginSession();
        SDKConnectorImpl.getInstance().loginAndRegWithPhone(phone, code, new LoginCallback<BaseBean<UserBean>>(loginSessionVersion) {

            @Override
            protected void onSuccess(BaseBean data) {
                super.onSuccess(data);
                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
                    return;
                }
                if (data != null) {
                    UserBean info = (UserBean) data.getResult();
                    if (!isValidLoginUser(info)) {
                        notifyLoginUiFinished(loginSessionVersion, ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER, data);
                        return;
                    }
                    notifyDataChanged(ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER, info);
                }
            }

            @Override
            protected void onFailed(BaseBean data) {
                super.onFailed(data);
                notifyLoginUiFinished(loginSessionVersion, ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER, data);
            }

            @Override
            protected void onNullResult(String msg) {
                super.onNullResult(msg);
                notifyLoginUiFinished(loginSessionVersion, ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER, null);
            }
        });
    }

    /**
     * Only progress and the session version are set up here; success and failure handling are left
     * entirely to LoginCallback.
     */
    public void wechatLogin(String wechatCode) {
        showProgress();
        final long loginSessionVersion = YLManager.getInstance().beginLoginSession();
        SDKConnectorImpl.getInstance().loginWithWeChat(wechatCode, new LoginCallback<BaseBean<UserBean>>(loginSessionVersion) {

            @Override
            protected void onSuccess(BaseBean data) {
                super.onSuccess(data);
            }
        });
    }

    public void douyinLogin(String douyinCode) {
        showProgress();
        final long loginSessionVersion = YLManager.getInstance().beginLoginSession();
        SDKConnectorImpl.getInstance().loginWithDouyin(douyinCode, new LoginCallback<BaseBean<UserBean>>(loginSessionVersion) {

            @Override
            protected void onSuccess(BaseBean data) {
                super.onSuccess(data);
            }
        });
    }

    public void realName(final String realName, final String idcard, final UserBean activeUser) {
        // Uses the manager's current session version, so a tips dialog or success callback is tied
        // to whatever session is active now.
        realName(realName, idcard, activeUser, YLManager.getInstance().getLoginSessionVersion());
    }

    public void realName(final String realName, final String idcard, final UserBean activeUser, final long loginSessionVersion) {
        // Without a logged-in user holding both a uid and a token, no request is made: a toast is
        // shown and the sentinel is reported.
        if (activeUser == null || TextUtils.isEmpty(activeUser.getUid()) || TextUtils.isEmpty(activeUser.getToken())) {
            ToastUtils.toastShow(mContext, "请先登录游戏");
            notifyDataChanged(ActionCode.ACTION_REQUEST_REALNAME_VERIFY, REAL_NAME_LOCAL_VALIDATION_FAILED);
            return;
        }
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idcard)) {
            ToastUtils.toastShow(mContext, "实名认证信息不能为空");
            notifyDataChanged(ActionCode.ACTION_REQUEST_REALNAME_VERIFY, REAL_NAME_LOCAL_VALIDATION_FAILED);
            return;
        }

        // The uid and token are captured at request time. isSameRealNameUser compares them with
        // the manager's current user, so a logout or account switch before the response arrives
        // suppresses it.
        final String requestUid = activeUser.getUid();
        final String requestToken = activeUser.getToken();
        // Progress is shown only after validation passes; onResult dismisses it.
        showProgress();
        SDKConnectorImpl.getInstance().realNameVerify(realName, idcard, requestUid, requestToken, new DefaultCallback<BaseBean<?>>() {

            @Override
            protected void onSuccess(BaseBean data) {
                super.onSuccess(data);
                // A null body is reported even if the user has changed, because this check comes
                // before the user comparison.
                if (data == null) {
                    notifyDataChanged(ActionCode.ACTION_REQUEST_REALNAME_VERIFY, null);
                    return;
                }
                if (!isSameRealNameUser(requestUid, requestToken)) {
                    return;
                }
                // Code 12000 is forwarded unchanged, without marking the user as verified or
                // calling the success callback.
                if (data.getCode() == 12000) {
                    notifyDataChanged(ActionCode.ACTION_REQUEST_REALNAME_VERIFY, data);
                    return;
                }

                // Only masked forms of the name and ID number are kept on the user object, along
                // with isauth set to 1.
                UserBean.Auth auth = new UserBean.Auth();
                auth.setRealname(StringUtils.maskName(realName));
                auth.setCard(StringUtils.maskIdCard(idcard));
                activeUser.setAuth(auth);
                activeUser.setIsauth(1);
                if (data.getTips() != null && !data.getTips().isEmpty()) {
                    YLManager.getInstance().showMessageDialog(mContext, data.getTips(), true, null, loginSessionVersion);
                }
                // The heartbeat starts only when the server sets the flag to exactly 1, using the
                // active user's own uid and token.
                if (data.getEnableHeartbeat() == 1) {
                    HeartBeatManager.getInstance().start(activeUser.getUid(), activeUser.getToken());
                }
                // The container is notified before callBackSuccess, so the verification UI sees
                // the result before the login success callback fires.
                notifyDataChanged(ActionCode.ACTION_REQUEST_REALNAME_VERIFY, data);
                YLManager.getInstance().callBackSuccess(activeUser, loginSessionVersion);
            }

            @Override
            protected void onFailed(BaseBean<?> data) {
                if (!isSameRealNameUser(requestUid, requestToken)) {
                    return;
                }
                notifyDataChanged(ActionCode.ACTION_REQUEST_REALNAME_VERIFY, data);
            }

            @Override
            protected void onNullResult(String msg) {
                if (!isSameRealNameUser(requestUid, requestToken)) {
                    return;
                }
                notifyDataChanged(ActionCode.ACTION_REQUEST_REALNAME_VERIFY, null);
            }

            @Override
            protected boolean shouldHandleResult(String msg, BaseBean<?> data) {
                // Gates result handling on the same uid/token match, which each handler also
                // repeats.
                return isSameRealNameUser(requestUid, requestToken);
            }

            @Override
            public void onResult(String code, BaseBean data) {
                // Dismisses the shared progress indicator without calling super.
                YLManager.getInstance().dismissProgress();
            }
        });
    }

    private void showServerBlockDialog(BaseBean<?> data, long loginSessionVersion) {
        // Uses the server's msg when present; a null BaseBean or an empty msg falls back to the
        // built-in text.
        String message = data == null ? null : data.getMsg();
        if (TextUtils.isEmpty(message)) {
            message = "当前账号暂不能体验该游戏";
        }
        YLManager.getInstance().showMessageDialog(mContext, message, false, null);
    }

    private void notifyLoginUiFinished(long loginSessionVersion, int requestId, Object data) {
        // A version of 0 or less skips the session check. For example, version 0 always forwards,
        // while version 5 forwards only while session 5 is still valid.
        if (loginSessionVersion > 0 && !YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
            return;
        }
        notifyDataChanged(requestId, data);
    }

    public void submitData(final YLUserExtraData extraData) {
        SDKConnectorImpl.getInstance().submitData(extraData);
    }

    /**
     * Progress is shown only on a live Activity; otherwise the request proceeds silently.
     */
    private void showProgress() {
        Activity activity = getAliveActivity();
        if (activity != null) {
            YLManager.getInstance().showProgress(activity);
        }
    }


    /**
     * 获取存活的Activity，优先用传进来的mContext
     */
    private Activity getAliveActivity() {
        // The Activity passed in is preferred, but only while the manager reports it alive.
        if (mContext instanceof Activity) {
            if (YLManager.getInstance().isActivityAlive((Activity) mContext)) {
                return (Activity) mContext;
            }
        }

        // Falls back to the manager's current Activity, and returns null if that one is not alive
        // either.
        Activity currActivity = YLManager.getInstance().getActivity();
        if (!YLManager.getInstance().isActivityAlive(currActivity)) {
            return null;
        }
        return currActivity;
    }

    /**
     * Combines the uid/token match with session validity, checking the session only when the
     * version is positive.
     */
    private boolean isSameRealNameSession(long loginSessionVersion, String uid, String token) {
        UserBean current = YLManager.getInstance().getUserBean();
        boolean sameUser = current != null
                && TextUtils.equals(uid, current.getUid())
                && TextUtils.equals(token, current.getToken());
        if (loginSessionVersion > 0) {
            return YLManager.getInstance().isLoginSessionValid(loginSessionVersion) && sameUser;
        }
        return sameUser;
    }

    private boolean isSameRealNameUser(String uid, String token) {
        UserBean current = YLManager.getInstance().getUserBean();
        // TextUtils.equals treats two nulls as equal, so a stored null uid matches a request
        // captured with a null uid.
        return current != null
                && TextUtils.equals(uid, current.getUid())
                && TextUtils.equals(token, current.getToken());
    }

    private boolean isValidLoginUser(UserBean user) {
        // A login result counts as usable only with a non-empty uid and token.
        return user != null && !TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getToken());
    }

    private void notifyDataChanged(final int requestId, final Object data) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The container is read when the runnable runs, not when it is posted.
                if (mActionContainer != null) {
                    mActionContainer.notifyDataChanged(requestId, data);
                }
            }
        });
    }

    private void postToMain(Runnable runnable) {
        // Runs inline on the main thread, so results delivered there keep their call order; any
        // other thread posts to the main queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
