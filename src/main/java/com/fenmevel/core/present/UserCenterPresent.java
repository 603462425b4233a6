/*
 * Runs the user-center account actions (password reset, phone binding and unbinding, and loading
 * the voucher list) by calling the SDK connector asynchronously and routing each reply back to the
 * UI. Each action checks its inputs first and, when they are missing, reports a null result for
 * its action code without making a request. Before sending, it records the login session version
 * and the uid, so a reply that arrives after logout or an account switch is dropped. Dialog
 * dismissal and result dispatch both go through postToMain, so the action container is only
 * notified on the main thread.
 */
package com.fenmevel.core.present;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.progress.CustProgressDialog;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.network.callback.RequestCallback;

import java.util.List;

public class UserCenterPresent {

    /**
     * Serves as the dialog context, and when it is an Activity, it is also checked for being alive
     * before progress is shown.
     */
    private Context mContext;
    /**
     * Receives every notifyDataChanged dispatch and may be null, in which case results are
     * skipped. It is read when the posted runnable runs, not when the runnable is posted.
     */
    private IActionContainer mActionContainer;
    /**
     * Bound to the main looper, so runnables posted from background callbacks run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    public UserCenterPresent(Context context){
        mContext = context;

    }

    /**
     * Without this call, every result from the actions below is dropped silently.
     */
    public void setActionContainer(IActionContainer actionContainer) {
        this.mActionContainer = actionContainer;
    }

    /**
     * Unlike the phone actions, the uid comes from the caller rather than the current user. The
     * session check still compares it to the logged-in user's uid, so passing "a" while "b" is
     * logged in drops every reply.
     */
    public void resetPassword(final String requestUid, String oldPassword, String newPassword, String token) {
        if (TextUtils.isEmpty(requestUid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            notifyDataChanged(ActionCode.ACTION_RESET_PASSWORD_BY_OLDPASSWORD, null);
            return;
        }
        // Captured before the request so that isSameLoginSession can later detect a logout or
        // re-login that happened while the request was in flight.
        final long loginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
        // Null when no live Activity is available or show() fails; dismissProgress accepts null.
        final CustProgressDialog custProgressDialog = showProgress();
        SDKConnectorImpl.getInstance().resetPassword(requestUid, oldPassword, newPassword, token, new RequestCallback<BaseBean<UserBean>>() {
            @Override
            public void onRequestFinished(String responseId, BaseBean<UserBean> responseData) {
                // Dismissal comes before the session check, so the dialog closes even when the
                // reply is discarded.
                UserCenterPresent.this.dismissProgress(custProgressDialog);
                if (!isSameLoginSession(loginSessionVersion, requestUid)) {
                    return;
                }
                notifyDataChanged(ActionCode.ACTION_RESET_PASSWORD_BY_OLDPASSWORD, responseData);
            }
        });
    }

    /**
     * 手机绑定
     */
    public void bindPhone(String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
            notifyDataChanged(ActionCode.ACTION_REQUEST_BIND_PHONE, null);
            return;
        }
        final UserBean currentUser = YLManager.getInstance().getUserBean();
        // Null when nobody is logged in, which leads to the null-result branch below.
        final String requestUid = currentUser == null ? null : currentUser.getUid();
        final long loginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
        if (TextUtils.isEmpty(requestUid)) {
            notifyDataChanged(ActionCode.ACTION_REQUEST_BIND_PHONE, null);
            return;
        }
        // No dialog is shown for the early-return paths above, so each path that opens one also
        // closes it in the callback.
        final CustProgressDialog custProgressDialog = showProgress();
        SDKConnectorImpl.getInstance().bindPhone(phone, verifyCode, new RequestCallback<BaseBean>() {
            @Override
            public void onRequestFinished(String responseId, BaseBean responseData) {
                UserCenterPresent.this.dismissProgress(custProgressDialog);
                // The same staleness rule as resetPassword, but here the uid was taken from the
                // logged-in user at request time.
                if (!isSameLoginSession(loginSessionVersion, requestUid)) {
                    return;
                }
                notifyDataChanged(ActionCode.ACTION_REQUEST_BIND_PHONE, responseData);
            }
        });
    }

    /**
     * 手机解绑
     */
    public void unbindPhone(String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode)) {
            notifyDataChanged(ActionCode.ACTION_REQUEST_UN_BIND_PHONE, null);
            return;
        }
        final UserBean currentUser = YLManager.getInstance().getUserBean();
        final String requestUid = currentUser == null ? null : currentUser.getUid();
        final long loginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
        if (TextUtils.isEmpty(requestUid)) {
            notifyDataChanged(ActionCode.ACTION_REQUEST_UN_BIND_PHONE, null);
            return;
        }
        final CustProgressDialog custProgressDialog = showProgress();
        SDKConnectorImpl.getInstance().unbindPhone(phone, verifyCode, new RequestCallback<BaseBean>() {
            @Override
            public void onRequestFinished(String responseId, BaseBean responseData) {
                UserCenterPresent.this.dismissProgress(custProgressDialog);
                if (!isSameLoginSession(loginSessionVersion, requestUid)) {
                    return;
                }
                notifyDataChanged(ActionCode.ACTION_REQUEST_UN_BIND_PHONE, responseData);
            }
        });
    }

    /**
     * 获取用户优惠券列表
     */
    public void userVoucherList() {
        // Sends no notification at all; the reply is stored in YLManager instead of being passed
        // to the action container.
        final UserBean currentUser = YLManager.getInstance().getUserBean();
        final String requestUid = currentUser == null ? null : currentUser.getUid();
        final long loginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
        // Returns silently when logged out, whereas the other actions report a null result.
        if (TextUtils.isEmpty(requestUid)) {
            return;
        }
        SDKConnectorImpl.getInstance().userVoucherList(new RequestCallback<List<VoucherItem>>() {
            @Override
            public void onRequestFinished(String responseId, List<VoucherItem> responseData) {
                UserBean userBean = YLManager.getInstance().getUserBean();
                // The same check as isSameLoginSession, written inline.
                if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion) || userBean == null || !TextUtils.equals(requestUid, userBean.getUid())) {
                    return;
                }
                // A null reply leaves the stored voucher list and the float count unchanged.
                if (responseData == null) {
                    return;
                }
                YLManager.getInstance().setVoucherItemList(responseData);
                // The float receives the voucher count; for example, three vouchers lead to
                // updateFloat(3).
                YLManager.getInstance().updateFloat(responseData.size());
            }
        });
    }
    /**
     * Runs on the calling thread and returns null in three cases: the context is not an Activity,
     * the Activity is no longer alive, or show() throws.
     */
    private CustProgressDialog showProgress() {

        if (!(mContext instanceof Activity) || !YLManager.getInstance().isActivityAlive((Activity) mContext)) {
            return null;
        }
        CustProgressDialog dialog = new CustProgressDialog(mContext, ResLoader.get(mContext).style("yj_LoginDialog"));
        try {
            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Posted to the main thread because request callbacks may arrive elsewhere. The isShowing
     * check skips dialogs that are already gone.
     */
    private void dismissProgress(final CustProgressDialog custProgressDialog) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (custProgressDialog != null && custProgressDialog.isShowing()) {
                    try {
                        custProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A null responseData is what the validation paths send to signal failure without a request.
     */
    private void notifyDataChanged(final int requestCode, final Object responseData) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // 分发结果
                if (mActionContainer != null) {
                    mActionContainer.notifyDataChanged(requestCode, responseData);
                }
            }
        });
    }

    private void postToMain(Runnable runnable) {
        // When already on the main thread, the runnable runs inline before the caller continues;
        // otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    /**
     * True only when YLManager still accepts the recorded session version and the current user's
     * uid equals requestUid.
     */
    private boolean isSameLoginSession(long loginSessionVersion, String requestUid) {
        UserBean userBean = YLManager.getInstance().getUserBean();
        return YLManager.getInstance().isLoginSessionValid(loginSessionVersion)
                && userBean != null
                && TextUtils.equals(requestUid, userBean.getUid());
    }
}
