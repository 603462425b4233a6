/*
 * Shows a confirmation popup for deleting the signed-in account and reacts to the outcome. Tapping
 * confirm opens a second alert on the host activity and closes this dialog. Accepting that alert
 * snapshots the current uid and login session version, then starts the request through a presenter
 * that receives this dialog as its AccountInformationView. The callbacks addAccountCancellation
 * and onFailure act only while that snapshot still matches the live login, so a reply that lands
 * after a logout or account switch is dropped.
 */
package com.plugin.sdk.customize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.utils.ToastUtils;
import com.plugin.sdk.base.BaseDialog;
import com.plugin.sdk.persenter.PresenterImpl;
import com.plugin.sdk.utils.MappingDerUtil;
import com.plugin.sdk.view.AccountInformationView;

/**
 * @Describe 注销账号弹窗
 */
public class AccountCancellationDialog extends BaseDialog implements View.OnClickListener, AccountInformationView {
    //是否提醒
    private boolean isPrompt = true;
    private TextView accountCancelCancellation;
    private TextView accountConfirmCancellation;
    /**
     * Uid of the user who accepted the confirmation; set just before the request starts.
     */
    private String requestUid;
    /**
     * Session version read together with requestUid; it stays 0 until a request is made, and
     * isSameRequestUser treats 0 as no request.
     */
    private long requestLoginSessionVersion;
    private Context context;

    public AccountCancellationDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 初始化控件
     */
    private void bindView() {
        accountCancelCancellation = this.findViewById(MappingDerUtil.getResource(context,
                "id", "tv_account_cancel_cancellation"));
        accountConfirmCancellation = this.findViewById(MappingDerUtil.getResource(context,
                "id", "tv_account_confirm_cancellation"));

        if (accountCancelCancellation != null) {
            accountCancelCancellation.setOnClickListener(this);
        }

        if (accountConfirmCancellation != null) {
            accountConfirmCancellation.setOnClickListener(this);
        }
    }

    /**
     * True only when a request was made (version above 0), the manager still reports that session
     * version valid, and the current user has the same uid. Example: user A confirms, logs out,
     * and user B logs in before the reply arrives; the uids differ, so the reply is ignored.
     */
    private boolean isSameRequestUser() {
        UserBean currentUser = YLManager.getInstance().getUserBean();
        return requestLoginSessionVersion > 0L
                && YLManager.getInstance().isLoginSessionValid(requestLoginSessionVersion)
                && currentUser != null
                && TextUtils.equals(requestUid, currentUser.getUid());
    }

    @Override
    public void addAccountCancellation() {
        if (!isSameRequestUser()) {
            return;
        }
        ToastUtils.toastShow(context, "注销成功");
        // With a live activity the full logout runs through it; otherwise only the local login
        // state is cleared.
        Activity activity = YLManager.getInstance().getActivity();
        if (YLManager.getInstance().isActivityAlive(activity)) {
            YLAPI.getInstance().logout(activity);
        } else {
            YLAPI.getInstance().forceLocalLogout();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == accountCancelCancellation) {
            dismiss();
        }

        // The alert is built on the host activity rather than on this dialog, so without a live
        // activity there is nothing to attach it to and this dialog simply closes.
        if (view == accountConfirmCancellation) {
            Activity activity = YLManager.getInstance().getActivity();
            if (!YLManager.getInstance().isActivityAlive(activity)) {
                dismiss();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("温馨提示");
            builder.setMessage("是否确认要注销该账号？");

            // 设置确定按钮
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The user is read again when the alert is accepted, since the login may have
                    // changed while the alert was open; a missing uid or token stops here with a
                    // prompt to log in first.
                    UserBean currentUser = YLManager.getInstance().getUserBean();
                    if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())
                            || TextUtils.isEmpty(currentUser.getToken())) {
                        ToastUtils.toastShow(activity, "请先登录游戏");
                        return;
                    }
                    // Both values are stored before the request so the callbacks can tell whether
                    // a reply belongs to this login.
                    requestUid = currentUser.getUid();
                    requestLoginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
                    PresenterImpl presenter = new PresenterImpl();
                    presenter.loadAccountCancellation(AccountCancellationDialog.this);
                }
            });

            // 设置取消按钮
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // The activity is checked again right before showing, and any failure to show is only
            // logged.
            try {
                if (YLManager.getInstance().isActivityAlive(activity)) {
                    builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This dialog closes whether or not the alert appeared.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MappingDerUtil.getResource(context, "layout", "xj_account_cancellation_layout"));
        setCancelable(true);
        bindView();
    }

    @Override
    public void onFailure(String message) {
        // A failure from a request that no longer matches the current login is silent; a null or
        // empty message falls back to a default failure text.
        if (!isSameRequestUser()) {
            return;
        }
        Activity activity = YLManager.getInstance().getActivity();
        if (YLManager.getInstance().isActivityAlive(activity)) {
            ToastUtils.toastShow(activity, (null == message || message.length() == 0) ? "注销失败" : message);
        }
    }

    @Override
    public void show() {
        if (isPrompt) {
            super.show();
        }
    }
}
