/*
 * Shows a phone registration form with a phone number field, an SMS code field, an optional
 * password field and a get-code button that counts down 60 seconds. A get-code click validates the
 * phone, disables the button, starts the timer through updateCodeState(false), then calls
 * sendReqVerificationCode. A register click validates every field, sets isRegistering and calls
 * sendRegAction. sendReqVerificationCode and sendRegAction are protected and can be overridden.
 * Results arrive in notifyDataChanged keyed by ActionCode, and isDialogUsable guards both the
 * timer callbacks and result handling, so no view is touched after the dialog or activity is gone.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;

public class YJRegisterByPhoneDialog extends YJBaseRegisterDialog {

    private static final String TAG = "YJRegisterByAccountDialog";

    private boolean isRegistering = false;

    protected EditText etPhone;
    protected EditText etCode;
    protected EditText etPassword;
    protected Button btnGetCode;
    protected Button btnRegister;
    protected View viewRegAccount;

    /**
     * Runs 60 seconds with a tick every second, and each tick writes the whole seconds left into
     * the button text. For example, 42,500 ms left shows 42. One timer exists per dialog and
     * start() restarts it.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The timer cancels itself when the dialog is unusable or the button is missing, so
            // ticks never write to a dead view.
            if (!isDialogUsable()) {
                cancel();
                return;
            }
            if (btnGetCode != null) {
                btnGetCode.setText(
                        String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // The button is restored only if the dialog is still usable.
            if (!isDialogUsable()) {
                return;
            }
            updateCodeState(true);
        }
    };


    public YJRegisterByPhoneDialog(Activity activity) {
        super(activity);
    }


    @Override
    protected int getContentLayoutId() {
        return loadLayout("");
    }

    @Override
    protected void onCreateView(View view) {
        setTitleText(loadString("yj_title_register_phone_text"));

        etPhone = view.findViewById(loadId("yj_et_register_phone"));
        etCode = view.findViewById(loadId("yj_et_register_code"));
        btnGetCode = view.findViewById(loadId("yj_btn_get_verify_code"));
        btnGetCode.setOnClickListener(this);
        etPassword = view.findViewById(loadId("yj_et_register_password"));
        btnRegister = view.findViewById(loadId("yj_btn_register_phone"));
        btnRegister.setOnClickListener(this);
        viewRegAccount = view.findViewById(loadId("yj_layout_account_register"));
        if (viewRegAccount != null) {
            viewRegAccount.setOnClickListener(this);
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnGetCode) {
            //点击获取码

            if (!checkPhoneInput()) {
                return;
            }
            // The button is disabled and the countdown started before the request goes out, so
            // repeated taps cannot send several requests.
            etCode.requestFocus();
            updateCodeState(false);
            sendReqVerificationCode(etPhone.getText().toString());
        } else if (v == btnRegister) {

            //点击注册
            if (isRegistering) {
                return;
            }

            if (!checkRegisteredInfo()) {
                //信息不合法
                return;
            }

            // The flag is cleared again by a failed registration result, and by exitRegister on
            // dismiss or on success.
            isRegistering = true;

            this.etPhone.clearFocus();
            if (this.etPassword != null) {
                this.etPassword.clearFocus();
            }
            this.etCode.clearFocus();

            // The second argument is the SMS code; the password is not passed to toRegister.
            toRegister(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
        } else if (v == viewRegAccount) {
            // The account-register link only dismisses this dialog. The dismiss override also runs
            // exitRegister.
            dismiss();
        }
    }


    protected boolean checkPhoneInput() {
        // The phone is trimmed before checking. The empty check comes before the format check, so
        // a blank field gets the "fill in" toast rather than the format toast. Both get-code and
        // register use this check.
        String account = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.toastShow(getContext(), "请填写手机号码");
            return false;
        } else if (!StringUtils.isChinaPhone(account)) {
            ToastUtils.toastShow(getContext(), "手机号码格式错误");
            return false;
        }
        return true;
    }

    @Override
    protected boolean checkRegisteredInfo() {
        if (!checkPhoneInput()) {
            return false;
        } else if (TextUtils.isEmpty(etCode.getText())) {
            ToastUtils.toastShow(getContext(), "验证码不能为空");
            return false;
        } else if (etPassword != null && (etPassword.getText().length() < 6 || etPassword.getText().length() > 18)) {
            ToastUtils.toastShow(getContext(), getPasswordShortNumericalTips());
            return false;
        }

        return super.checkRegisteredInfo();
    }


    private void toRegister(String phoneNum, String reqCode) {
        sendRegAction(phoneNum, reqCode);
    }

    @Override
    public void dismiss() {
        // exitRegister runs after the base dismissal. If the dialog is no longer showing by then,
        // isDialogUsable is false, and updateCodeState only cancels the timer.
        super.dismiss();
        exitRegister();
    }

    protected void exitRegister() {
        isRegistering = false;

        updateCodeState(true);
    }

    /**
     * @param canClick true 状态为点击获取重发验证码 false 进行倒计时重试
     */
    protected final void updateCodeState(boolean canClick) {
        // When the dialog is usable, true enables the button, restores its default text and
        // cancels the countdown, while false disables the button and starts the countdown. When
        // the dialog is unusable, the timer is only cancelled.
        if (isDialogUsable() && btnGetCode != null) {
            btnGetCode.setEnabled(canClick);
            if (canClick) {
                btnGetCode.setText(loadString("yj_get_verification_code_text"));
                if (timer != null) {
                    timer.cancel();
                }
            } else {
                if (timer != null) {
                    timer.start();
                }
            }
        } else if (timer != null) {
            timer.cancel();
        }
    }

    protected void sendRegAction(String phoneNum, String reqCode) {

    }

    protected void sendReqVerificationCode(String phoneNum) {

    }


    @Override
    public void notifyDataChanged(int event, Object msg) {
        if (!isDialogUsable()) {
            return;
        }
        switch (event) {
            case ActionCode.ACTION_GET_REGISTER_VERIFICATION_CODE: {
                //获取验证码的返回
                BaseBean baseBean = null;
                if (msg instanceof BaseBean) {
                    baseBean = (BaseBean) msg;
                }
                // A message that is not a BaseBean, or a code other than 200, counts as a failure.
                // The button is then re-enabled at once and the running countdown is cancelled.
                if (baseBean == null || baseBean.getCode() != 200) {
                    updateCodeState(true);
                } else {
                    //成功
                    ToastUtils.toastShow(getContext(), "验证码已发送");
                }
                break;
            }
            case ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE: {
                if (!isValidLoginUser(msg)) {
                    //注册失败
                    isRegistering = false;

                    updateCodeState(true);
                    return;
                }
                // exitRegister clears the flag and stops the countdown before onRegisterSuccess
                // runs. An empty string is passed as the password when the layout has no password
                // field.
                exitRegister();
                onRegisterSuccess(msg, etPhone.getText().toString().trim(), etPassword != null ? etPassword.getText().toString().trim() : "");
                break;
            }
            default:
        }
    }

    @Override
    protected boolean isDialogUsable() {
        // The dialog counts as usable only if it has an Activity (its own context, else the current
        // one), the dialog is showing, and that activity is alive.
        return getActivity() instanceof Activity && isShowing() && YLManager.getInstance().isActivityAlive(getActivity());
    }
}
