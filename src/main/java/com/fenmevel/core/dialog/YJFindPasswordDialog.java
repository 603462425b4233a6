/*
 * Lets a user reset a password in two steps, with an SMS code request and then a confirm request.
 * Both run through a new SystemPresent that has this dialog as its action container, and both
 * replies arrive in notifyDataChanged by action code. A successful code reply starts a 60-second
 * countdown on the code button. A successful reset closes the dialog and reopens the login dialog.
 * The back button and dismiss also stop the countdown.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.present.SystemPresent;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;

/**
 * Resets a password using a phone number, an SMS code and a new password. The code request reports
 * back as ACTION_VERIFY_FIND_PWD_VERIFICATION_CODE and the reset as ACTION_FIND_PASSWORD.
 */
public class YJFindPasswordDialog extends YJBaseDialog implements View.OnClickListener {

    private EditText etPhone, etPassword, etCode;
    private TextView btnCode;
    private View btnBack, viewCustomer;
    private Button btnConfirm;
    /**
     * Runs for 60 s and ticks once per second; with 42,000 ms left, the button shows 42 through
     * the retry format string.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isDialogUsable() || btnCode == null) {
                // Stops itself once the dialog is closed or its Activity has died, so no view is
                // touched afterwards.
                cancel();
                return;
            }
            btnCode.setText(String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            if (!isDialogUsable() || btnCode == null) {
                return;
            }
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }
    };


    public YJFindPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_findpwd");
    }

    @Override
    protected void setupView(View view) {
        setTitleText(loadString("yj_title_find_pwd_text"));
        etPhone = view.findViewById(loadId("gr_forgetpwd_phone_dialog"));
        etCode = view.findViewById(loadId("gr_code_forgetpwd_dialog"));
        etPassword = view.findViewById(loadId("gr_forgetpwd_password_dialog"));
        btnBack = view.findViewById(getLeftButtonId());
        btnCode = view.findViewById(loadId("gr_getcode_forgetpwd_dialog"));
        btnConfirm = view.findViewById(loadId("gr_account_forgetpwd_log_dialog"));
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        btnCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        showLogo(!isHideLogo());
        applyDialogCompat();
    }

    @Override
    public void onClick(View v) {
        if (v == viewCustomer) {
            showCustomerDialog();
        } else if (v == btnBack) {
            // Dismissing first stops the countdown before the login dialog is shown.
            dismiss();
            YJLoginDialog.getInstance(getActivity()).show();
        } else if (v == btnCode) {
            String phone = etPhone.getText().toString().trim();
            if (!checkPhone(phone)) {
                return;
            }
            if (btnCode != null) {
                // The button is disabled while the request is in flight so repeated taps do not
                // send duplicate requests. A failed reply re-enables it through resetCodeButton.
                btnCode.setEnabled(false);
            }
            SystemPresent present = new SystemPresent(getActivity());
            present.setActionContainer(this);
            // notifyDataChanged handles the reply under the same code.
            present.getVerification(ActionCode.ACTION_VERIFY_FIND_PWD_VERIFICATION_CODE,
                    DriveEnum.MOBILE, VerifyEnum.FORGET_PASSWOR, phone);
        } else if (v == btnConfirm) {
            String phone = etPhone.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            // The checks short-circuit, so only the first failing field shows a toast.
            if (!checkPhone(phone) || !checkPassword(password)) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getContext(), "验证码不能为空");
                return;
            }
            SystemPresent present = new SystemPresent(getActivity());
            present.setActionContainer(this);
            present.findPasswordByVerify(phone, password, code);
        }
    }

    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码不能为空");
            return false;
        }
        if (!StringUtils.isPhone(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码格式错误");
            return false;
        }
        return true;
    }

    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShow(getContext(), "密码不能为空");
            return false;
        }
        // Lengths from 6 to 18 inclusive pass, so a 5-character password is rejected and an
        // 18-character one is accepted.
        if (password.length() < 6 || password.length() > 18) {
            ToastUtils.toastShow(getContext(), "密码格式错误");
            return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void notifyDataChanged(int actionCode, Object data) {
        // Replies that arrive after the dialog has closed or its Activity has died are dropped.
        if (!isDialogUsable()) {
            return;
        }
        // Data that is not a BaseBean is treated as null and takes the failure branch.
        BaseBean baseBean = data instanceof BaseBean ? (BaseBean) data : null;
        switch (actionCode) {
            case ActionCode.ACTION_VERIFY_FIND_PWD_VERIFICATION_CODE:
                if (baseBean != null && baseBean.getCode() == 200) {
                    if (btnCode != null) {
                        // The button stays disabled for the whole countdown; onFinish re-enables
                        // it.
                        btnCode.setEnabled(false);
                    }
                    timer.start();
                } else {
                    resetCodeButton();
                    showFailureToast(baseBean, "验证码发送失败");
                }
                break;
            case ActionCode.ACTION_FIND_PASSWORD:
                if (baseBean != null && baseBean.getCode() == 200) {
                    // The countdown is stopped before the dialog closes.
                    resetCodeButton();
                    closeWithParent();
                    // The login dialog is shown only if the Activity is still alive.
                    if (YLManager.getInstance().isActivityAlive(getActivity())) {
                        YJLoginDialog.getInstance(getActivity()).show();
                    }
                } else {
                    showFailureToast(baseBean, "找回密码失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the server's message when the bean has a non-empty one; otherwise it uses the fallback
     * text.
     */
    private void showFailureToast(BaseBean baseBean, String fallback) {
        String message = baseBean == null ? null : baseBean.getMsg();
        ToastUtils.toastShow(mContext, TextUtils.isEmpty(message) ? fallback : message);
    }

    /**
     * Puts the code button back into its idle state and cancels any running countdown.
     */
    private void resetCodeButton() {
        if (timer != null) {
            timer.cancel();
        }
        if (btnCode != null) {
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }
    }

    @Override
    protected boolean isDialogUsable() {
        return mContext instanceof Activity && isShowing()
                && YLManager.getInstance().isActivityAlive((Activity) mContext);
    }


}
