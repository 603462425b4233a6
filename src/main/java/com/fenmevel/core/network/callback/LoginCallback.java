/*
 * Handles login responses by validating the user payload, applying anti-addiction tips and
 * heartbeat, then running a chain of an optional notice dialog, an optional real-name dialog and
 * finally YLManager's success callback. A login session version ties the callback to one login
 * attempt. A positive version is rechecked against YLManager before each step, so a stale response
 * shows nothing, while zero skips the check. handleLoginSuccessFlow feeds an already-parsed
 * response into the same success path.
 */
package com.fenmevel.core.network.callback;

import android.app.Activity;
import android.text.TextUtils;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.BZNoticeDialog;
import com.fenmevel.core.dialog.BZNoticeWebDialog;
import com.fenmevel.core.fragment.YLFcmDialogFragment;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.utils.CrashReportUtils;
import com.fenmevel.core.utils.HeartBeatManager;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginCallback<T extends BaseBean<UserBean>> extends DefaultCallback {

    /**
     * Zero or negative means no session check. A positive value must still be valid in YLManager
     * for any result to be acted on.
     */
    private final long loginSessionVersion;

    public LoginCallback() {
        this(0L);
    }

    public LoginCallback(long loginSessionVersion) {
        this.loginSessionVersion = loginSessionVersion;
    }

    @Override
    protected void onSuccess(BaseBean response) {
        super.onSuccess(response);
        if (response != null) {
            // Code 12000 here only shows the message as a toast, while onFailed and
            // handleLoginSuccessFlow show a dialog for the same code.
            if (response.getCode() == 12000) {
                showLoginError(response.getMsg());
                return;
            }
            UserBean userBean = (UserBean) response.getResult();
            // A user without a uid or token is rejected with a toast, and no preference,
            // heartbeat, dialog or callback work is done.
            if (userBean == null || TextUtils.isEmpty(userBean.getUid()) || TextUtils.isEmpty(userBean.getToken())) {
                showLoginError("\u767b\u5f55\u6570\u636e\u5f02\u5e38");
                return;
            }
            // A stale session stops here, before any preference is written or a new session
            // begins.
            if (!isCurrentLoginSession()) {
                return;
            }
            // Any nonzero sl counts as true; for example, 2 stores true and 0 stores false.
            boolean isSdkNsp = userBean.getSl() != 0;
            YLSharePreferences.setSDKNSP(Utils.getContext(), isSdkNsp);
            // A callback built with version 0 starts a new login session in YLManager and uses
            // that version for the dialogs and callBackSuccess below. A positive version is reused
            // as it is.
            long currentLoginSessionVersion = loginSessionVersion > 0
                    ? loginSessionVersion
                    : YLManager.getInstance().beginLoginSession();
            // === Anti-addiction flow after successful login ===
            String tips = response.getTips();
            int enableHeartbeat = response.getEnableHeartbeat();
            LogUtil.d("login anti-addiction parsed, enableHeartbeat=" + enableHeartbeat
                    + ", hasTips=" + (!TextUtils.isEmpty(tips)));
            // Tips are shown as a message dialog tied to the session version; a null or empty
            // string shows nothing.
            if (tips != null && !tips.isEmpty()) {
                YLManager.getInstance().showMessageDialog(YLManager.getInstance().getActivity(), tips, true, null,
                        currentLoginSessionVersion);
            }
            // Only the exact value 1 starts the heartbeat, which receives the user's uid and
            // token.
            if (enableHeartbeat == 1) {
                HeartBeatManager.getInstance().start(userBean.getUid(), userBean.getToken());
            }
            CrashReportUtils.setUserId(userBean.getUid());
            // The notice chain runs before the channel report.
            showNotice(userBean, currentLoginSessionVersion);
            reportChannelLoginSuccess(userBean);
        }
    }

    @Override
    protected void onFailed(BaseBean response) {
        // A stale session shows no toast or dialog at all.
        if (!isCurrentLoginSession()) {
            return;
        }
        if (response != null && response.getCode() == 12000) {
            // Code 12000 shows a dialog in place of the default error toast.
            showServerBlockDialog(response, loginSessionVersion);
            return;
        }
        super.onFailed(response);
    }

    @Override
    protected boolean shouldHandleResult(String flag, BaseBean response) {
        // Returning false makes DefaultCallback skip every hook, including onResult, so
        // dismissProgress is not called for a stale session.
        return isCurrentLoginSession();
    }

    private void showLoginError(String message) {
        if (!isCurrentLoginSession()) {
            return;
        }
        // An empty message falls back to DefaultCallback's network error text.
        String text = TextUtils.isEmpty(message) ? getNullTips() : message;
        ToastUtils.toastShow(Utils.getContext(), text);
    }

    private boolean isCurrentLoginSession() {
        // For example, version 0 returns true without asking YLManager, while version 5 returns
        // whatever isLoginSessionValid(5) reports.
        return loginSessionVersion <= 0 || YLManager.getInstance().isLoginSessionValid(loginSessionVersion);
    }

    /**
     * Runs the same checks as the success path, then calls a fresh LoginCallback's onSuccess. It
     * returns true only when onSuccess was reached. It does not go through onRequestFinished, so
     * onResult and dismissProgress do not run.
     */
    public static boolean handleLoginSuccessFlow(BaseBean<UserBean> response, long loginSessionVersion) {
        if (response == null) {
            return false;
        }
        if (response.getCode() == 12000) {
            showServerBlockDialog(response, loginSessionVersion);
            return false;
        }
        UserBean userBean = response.getResult();
        if (userBean == null || TextUtils.isEmpty(userBean.getUid()) || TextUtils.isEmpty(userBean.getToken())) {
            ToastUtils.toastShow(Utils.getContext(), "login data invalid");
            return false;
        }
        if (loginSessionVersion > 0 && !YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
            return false;
        }
        new LoginCallback<>(loginSessionVersion).onSuccess(response);
        return true;
    }

    private static void showServerBlockDialog(BaseBean response, long loginSessionVersion) {
        // A null response or an empty message falls back to a fixed default text.
        String message = response == null ? null : response.getMsg();
        if (TextUtils.isEmpty(message)) {
            message = "当前账号暂不能体验该游戏";
        }
        YLManager.getInstance().showMessageDialog(YLManager.getInstance().getActivity(), message, true, null, loginSessionVersion);
    }

    @Override
    public void onResult(String flag, BaseBean response) {
        // Runs after success, failure and null results alike, so the progress indicator is closed
        // in each of those cases.
        YLManager.getInstance().dismissProgress();
    }

    @Override
    protected void onNullResult(String flag) {
    }

    private void showNotice(final UserBean userBean, final long loginSessionVersion) {
        if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
            return;
        }
        // Without package details there is no notice or real-name step, and the login succeeds at
        // once.
        PackageDetailBean detailBean = YLManager.getInstance().getPackageDetailBean();
        if (detailBean == null) {
            YLManager.getInstance().callBackSuccess(userBean, loginSessionVersion);
            return;
        }
        // Today's date in yyyy_MM_dd form. If the stored notice-tip value equals it, the notice is
        // skipped and the real-name step runs.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        String nowDateStr = format.format(new Date());
        PackageDetailBean.Notice notice = detailBean.getNotice();
        if (notice != null && !YLSharePreferences.getNoticeTip(Utils.getContext()).equals(nowDateStr)) {
            // Enable 4 shows the notice to every user, 2 only when isfst is 1, and 3 only when
            // isfst is 0. Any other value skips to the real-name step.
            if (notice.getEnable() == 4
                    || (notice.getEnable() == 2 && userBean.getIsfst() == 1)
                    || (notice.getEnable() == 3 && userBean.getIsfst() == 0)) {
                Activity activity = YLManager.getInstance().getActivity();
                // Without a live activity, the notice is skipped rather than shown.
                if (!YLManager.getInstance().isActivityAlive(activity)) {
                    showFcmDialog(userBean, loginSessionVersion);
                    return;
                }
                // Show type "native" displays the text content; any other show type displays the
                // web URL. An empty content or URL skips the notice.
                if ("native".equals(notice.getShow_type())) {
                    if (TextUtils.isEmpty(notice.getContent())) {
                        showFcmDialog(userBean, loginSessionVersion);
                        return;
                    }
                    BZNoticeDialog build = new BZNoticeDialog.Builder(activity)
                            .setNotice(notice)
                            .setOnConfirmListener(new BZNoticeDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirming continues to the real-name step with the same
                                    // session version.
                                    showFcmDialog(userBean, loginSessionVersion);
                                }
                            }).build();
                    build.show();
                } else {
                    if (TextUtils.isEmpty(notice.getNotice_weburl())) {
                        showFcmDialog(userBean, loginSessionVersion);
                        return;
                    }
                    BZNoticeWebDialog build = new BZNoticeWebDialog.Builder(activity)
                            .setNotice(notice)
                            .setOnConfirmListener(new BZNoticeWebDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    showFcmDialog(userBean, loginSessionVersion);
                                }
                            })
                            .build();
                    build.show();
                }
            } else {
                showFcmDialog(userBean, loginSessionVersion);
            }
        } else {
            showFcmDialog(userBean, loginSessionVersion);
        }
    }

    private void reportChannelLoginSuccess(UserBean userBean) {
        if (userBean == null) {
            return;
        }
        try {
            // Errors from the channel are printed and ignored, so they cannot break the login
            // flow.
            ChannleFactory.getInstance().CreateChannle().setUserUniqueID(userBean.getUid());
            // Registration success is reported only when isfst is 1.
            if (userBean.getIsfst() == 1) {
                ChannleFactory.getInstance().CreateChannle().registSuccess();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void showFcmDialog(final UserBean userBean, long loginSessionVersion) {
        if (!YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
            return;
        }
        PackageDetailBean detailBean = YLManager.getInstance().getPackageDetailBean();
        int authType;
        // Missing package details default to authType 3, which never shows the real-name dialog.
        if (detailBean == null) {
            authType = 3;
        } else {
            authType = detailBean.getAuthtype();
        }
        // The dialog appears only for an unverified user (isauth 0) with authType 1 or 2; every
        // other user succeeds directly.
        if (userBean.getIsauth() == 0 && (authType == 1 || authType == 2)) {
            Activity activity = YLManager.getInstance().getActivity();
            if (!YLManager.getInstance().isActivityAlive(activity)) {
                // With no live activity, authType 1 stops the login with a toast and no success
                // callback, while authType 2 lets the login succeed.
                if (authType == 1) {
                    showLoginError("real name verification required");
                } else {
                    YLManager.getInstance().callBackSuccess(userBean, loginSessionVersion);
                }
                return;
            }
            // The user is stored on YLManager before the dialog is shown.
            YLManager.getInstance().setUserBean(userBean);
            YLFcmDialogFragment dialogFragment = new YLFcmDialogFragment();
            // The first argument is true only for authType 2.
            dialogFragment.setDialogArguments(authType != 1, -2, false);
            dialogFragment.setUserBean(userBean);
            dialogFragment.setLoginSessionVersion(loginSessionVersion);
            dialogFragment.show(activity);
        } else {
            YLManager.getInstance().callBackSuccess(userBean, loginSessionVersion);
        }
    }
}
