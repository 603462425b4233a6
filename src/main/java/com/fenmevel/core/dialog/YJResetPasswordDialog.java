/*
 * A modal password-change dialog that checks the old, new and confirm fields locally, then sends a
 * resetPassword request through UserCenterPresent and handles the reply in notifyDataChanged.
 * isSubmitting, together with disabling the confirm button, blocks double submits. The lock is
 * released on every reply and on every dismiss. On success the username and new password are saved
 * through YLSharePreferences, a matching returned UserBean may replace the in-memory one, and the
 * dialog closes. Three checkboxes each switch one field between masked and visible text.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.present.UserCenterPresent;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.YLSharePreferences;

public class YJResetPasswordDialog extends YJBaseDialog implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View btnBack;
    private Button btnConfirm;

    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmNewPwd;

    private CheckBox gr_cbox_opwd;
    private CheckBox gr_cbox_npwd;
    private CheckBox gr_cbox_cpwd;


    // Double-submit lock guarding the "确定" button.
    private boolean isSubmitting = false;

    public YJResetPasswordDialog(Context mContext) {
        super(mContext);
        // Not cancelable, so the back key and outside taps do not close it. Only the back button,
        // success, or a missing login does.
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_resetpwd");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_modify_pwd_text"));

        etOldPwd = (EditText) contentView
                .findViewById(loadId("gr_old_pwd_dialog"));
        etNewPwd = (EditText) contentView.findViewById(loadId("gr_new_pwd"));
        etConfirmNewPwd = (EditText) contentView.findViewById(loadId("gr_confirm_new_pwd"));

        btnBack = contentView.findViewById(getLeftButtonId());

        btnConfirm = (Button) contentView
                .findViewById(loadId("gr_account_forgetpwd_log_dialog"));

        gr_cbox_opwd = contentView.findViewById(loadId("gr_cbox_opwd"));

        gr_cbox_npwd = contentView.findViewById(loadId("gr_cbox_npwd"));

        gr_cbox_cpwd = contentView.findViewById(loadId("gr_cbox_cpwd"));

        // The left button may be missing from the layout, so it is null-checked. The other views
        // are used without checks and must exist in the layout.
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

        btnConfirm.setOnClickListener(this);

        gr_cbox_cpwd.setOnCheckedChangeListener(this);
        gr_cbox_opwd.setOnCheckedChangeListener(this);
        gr_cbox_npwd.setOnCheckedChangeListener(this);
        showLogo(!isHideLogo());
        applyDialogCompat();
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            // Back reopens the user center before this dialog closes.
            YLManager.getInstance().openUsercenter();
            dismiss();
        } else if (v == btnConfirm) {
            // Ignore re-click while a request is in flight.
            if (isSubmitting) {
                return;
            }
            // All three fields are trimmed, so outer spaces never count. For example, "  abc123 "
            // becomes "abc123", which is 6 characters and passes the length check.
            String oldPwd = etOldPwd.getText().toString().trim();
            String confirmPwd = etConfirmNewPwd.getText().toString().trim();
            String newPwd = etNewPwd.getText().toString().trim();
            // Checks run old password first, then the new pair, then login state. Only the first
            // failing check shows a toast.
            if (!checkPassword(oldPwd)) {
                return;
            }
            if (!checkNewPwdd(newPwd, confirmPwd)) {
                return;
            }
            UserBean userBean = YLManager.getInstance().getUserBean();
            if (userBean == null) {
                ToastUtils.toastShow(getContext(), "请先登录游戏");
                dismiss();
                return;
            }
            // Claim the lock and disable the button before dispatching.
            isSubmitting = true;
            btnConfirm.setEnabled(false);
            UserCenterPresent present = new UserCenterPresent(getActivity());
            present.setActionContainer(this);
            // The confirm value is sent as the new password; checkNewPwdd has already made it
            // equal to newPwd.
            present.resetPassword(userBean.getUid(), oldPwd, confirmPwd,
                    userBean.getToken());
        }
    }

    /**
     * Both values must be non-empty, each 6 to 18 characters inclusive, and equal. For example,
     * "abc12" (5 characters) gives the format toast, and "abc123" with "abc124" gives the mismatch
     * toast.
     */
    private boolean checkNewPwdd(String newPwd, String confirmPwd) {

        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.toastShow(getContext(), "新密码不能为空");
            return false;
        } else if (newPwd.length() < 6 || newPwd.length() > 18 ||
                confirmPwd.length() < 6 || confirmPwd.length() > 18) {
            ToastUtils.toastShow(getContext(), "密码格式错误");
            return false;
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtils.toastShow(getContext(), "新密码和确认密码不一致");
            return false;
        }
        return true;
    }

    /**
     * Only emptiness and a length of 6 to 18 are checked; there is no rule on character content.
     */
    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShow(getContext(), "旧密码不能为空");
            return false;
        } else if (password.length() < 6 || password.length() > 18) {
            ToastUtils.toastShow(getContext(), "密码格式错误");
            return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Clearing the lock before closing means a reopened dialog starts unlocked. A reply that
        // arrives later is dropped because isDialogUsable requires isShowing.
        resetSubmitState();
        super.dismiss();
    }

    @Override
    public void notifyDataChanged(int actionCode, Object response) {
        // Replies that arrive after dismissal, or once the activity is dead, are ignored so no
        // views are touched.
        if (!isDialogUsable()) {
            return;
        }
        // Restore lock + button on every result.
        resetSubmitState();
        if (response instanceof BaseBean) {
            BaseBean bean = (BaseBean)response;
            // Only code 200 counts as success. Any other code shows the server's message and
            // leaves the dialog open with the button enabled again for a retry.
            if (bean != null && bean.getCode() == 200) {
                ToastUtils.toastShow(mContext, bean.getMsg());
                UserBean user = YLManager.getInstance().getUserBean();
                if (user != null) {
                    AccountInfo info = new AccountInfo();
                    info.setName(user.getUsername());
                    // The new password is read back from the field rather than kept from the
                    // submit, so it reflects the field's current text.
                    info.setPassword(etNewPwd.getText().toString().trim());
                    YLSharePreferences.saveAccount(getActivity(), info);
                }

                // Adopt a returned UserBean only when it carries a token and
                // belongs to the current uid; it is kept in memory only.
                Object result = bean.getResult();
                // Example: a current uid "42" and a returned bean with uid "42" plus a token means
                // the bean is adopted. A returned uid "43", or an empty token, leaves the current
                // user unchanged.
                if (user != null && result instanceof UserBean) {
                    UserBean returned = (UserBean) result;
                    if (!TextUtils.isEmpty(returned.getUid())
                            && !TextUtils.isEmpty(returned.getToken())
                            && TextUtils.equals(returned.getUid(), user.getUid())) {
                        YLManager.getInstance().setUserBean(returned);
                    }
                }
                dismiss();
            }else{
                if (bean != null) {
                    ToastUtils.toastShow(mContext, bean.getMsg());
                }else {
                    ToastUtils.toastShow(mContext, "失败");
                }
            }
        }else {
            ToastUtils.toastShow(mContext, "失败");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles made after the dialog stops being usable are ignored.
        if (!isDialogUsable()) {
            return;
        }
        if (buttonView == gr_cbox_opwd) {
            if (isChecked){
                // 显示密码
                etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                // 隐藏密码
                etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        if (buttonView == gr_cbox_npwd) {
            if (isChecked){
                // 显示密码
                etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                // 隐藏密码
                etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        if (buttonView == gr_cbox_cpwd) {
            if (isChecked){
                // 显示密码
                etConfirmNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                // 隐藏密码
                etConfirmNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    /**
     * Restores the double-submit lock and re-enables the confirm button.
     */
    private void resetSubmitState() {
        isSubmitting = false;
        if (btnConfirm != null) {
            btnConfirm.setEnabled(true);
        }
    }

    @Override
    protected boolean isDialogUsable() {
        // The dialog counts as usable only when its context is an Activity, it is showing, and
        // YLManager reports that activity alive.
        return mContext instanceof Activity && isShowing()
                && YLManager.getInstance().isActivityAlive((Activity) mContext);
    }
}
