/*
 * A modal dialog that unbinds the logged-in account's phone. It shows the username, sends a code
 * request for the entered number, then submits the number and code to unbindPhone. Both replies
 * arrive in notifyDataChanged and are told apart by action code. The code button is disabled on
 * request; on success it stays disabled for a 60-second countdown, and on failure it is reset. A
 * successful unbind clears the mobile on the in-memory UserBean and closes the dialog, and every
 * close cancels the countdown.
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
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.present.SystemPresent;
import com.fenmevel.core.present.UserCenterPresent;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;

public class YJUnBindPhoneDialog extends YJBaseDialog implements
        View.OnClickListener {
    private View btnBack;
    private Button btn_un_bind_phone;
    private TextView btnCode;

    private EditText et_phone;
    private EditText et_code;


    public YJUnBindPhoneDialog(Context mContext) {
        super(mContext);
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_bindphone");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText(loadString("yj_title_unbind_phone_text"));

        TextView tv_account = contentView.findViewById(loadId("gr_bindphone_tv_account_dialog"));
        btnCode = (TextView) contentView
                .findViewById(loadId("gr_getcode_forgetpwd_dialog"));

        et_phone = contentView.findViewById(loadId("gr_bind_phone_dialog"));
        et_code = contentView.findViewById(loadId("gr_code_bindphone_dialog"));
        btn_un_bind_phone = contentView.findViewById(loadId("gr_btn_bind_phone_dialog"));
        btnBack = contentView.findViewById(getLeftButtonId());

        // With no logged-in user the dialog toasts and dismisses during setup, and the listeners
        // below are never attached.
        UserBean user = YLManager.getInstance().getUserBean();
        if (user == null) {
            ToastUtils.toastShow(getContext(),"请先登录游戏");
            dismiss();
            return;
        }
        tv_account.setText(user.getUsername());

        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

        btnCode.setOnClickListener(this);
        btn_un_bind_phone.setOnClickListener(this);
        showLogo(!isHideLogo());
        applyDialogCompat();
    }



    private boolean checkPhone(String phone) {

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码不能为空");
            return false;
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码格式错误");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            YLManager.getInstance().openUsercenter();
            timer.cancel();
            dismiss();
        } else if (v == btnCode) {
            String phone = et_phone.getText().toString().trim();

            if (!checkPhone(phone)) {
                return;
            }

            // 变灰
            if (btnCode != null) {
                // The button is disabled before the request is sent, so repeated taps cannot fire
                // several code requests. It is enabled again by resetCodeButton on failure or by
                // the countdown's onFinish.
                btnCode.setEnabled(false);
            }
            SystemPresent present = new SystemPresent(getActivity());
            present.setActionContainer(this);
            // This action code sends the reply into the verification branch of notifyDataChanged.
            present.getVerification(ActionCode.ACTION_VERIFY_UN_BIND_PHONE_VERIFICATION_CODE,
                    DriveEnum.MOBILE, VerifyEnum.UN_BIND_PHONE, phone);
        } else if (v == btn_un_bind_phone) {

            // The phone is read and checked again at submit time, so it is whatever the field
            // holds now, not necessarily the number the code went to.
            String phone = et_phone.getText().toString().trim();
            String yzm = et_code.getText().toString().trim();

            UserBean user = YLManager.getInstance().getUserBean();
            if (user == null) {
                ToastUtils.toastShow(getContext(),"请先登录游戏");
                dismiss();
                return;
            }

            if (!checkPhone(phone)){
                return;
            }

            // The code is only checked for being non-empty; its format is not checked here.
            if (TextUtils.isEmpty(yzm)) {
                ToastUtils.toastShow(getContext(), "验证码不能为空");
                return;
            }

            UserCenterPresent present = new UserCenterPresent(getActivity());
            present.setActionContainer(this);
            present.unbindPhone(phone,yzm);
        }
    }

    @Override
    public void dismiss() {
        // The countdown is cancelled after the base dismiss, so a closed dialog stops its ticks.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void notifyDataChanged(int actionCode, Object response) {
        // The base handler runs first. After that, replies for a dialog that is no longer usable
        // are dropped.
        super.notifyDataChanged(actionCode, response);
        if (!isDialogUsable()) {
            return;
        }
        // A response that is not a BaseBean becomes null and always takes the failure branches.
        BaseBean baseBean = (response instanceof BaseBean) ? (BaseBean) response : null;

        if (actionCode == ActionCode.ACTION_VERIFY_UN_BIND_PHONE_VERIFICATION_CODE) {
            /**
             * 获取验证码回调
             */
            if (baseBean != null && baseBean.getCode() == 200) {
                // On success the button stays disabled while the 60-second countdown runs.
                if (btnCode != null) {
                    // 变灰不让点
                    btnCode.setEnabled(false);
                }

                // 启动定时器
                timer.start();
            } else {
                // Failure cancels any running countdown and restores the button. The toast appears
                // only when the server gave a non-empty message, so some failures are silent.
                resetCodeButton();
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getMsg())) {
                    ToastUtils.toastShow(mContext, baseBean.getMsg());
                }
            }
        }

        if (actionCode == ActionCode.ACTION_REQUEST_UN_BIND_PHONE) {
            if (baseBean != null && baseBean.getCode() == 200) {
                // 清空本地
                UserBean userBean = YLManager.getInstance().getUserBean();
                if (userBean != null) {
                    // Only the in-memory user object is changed here.
                    userBean.setMobile("");
                }

                resetCodeButton();
                ToastUtils.toastShow(mContext, baseBean.getMsg());
                // 关闭对话框
                dismiss();
            } else {
                if (baseBean != null) {
                    ToastUtils.toastShow(mContext, baseBean.getMsg());
                } else {
                    ToastUtils.toastShow(mContext, "解绑失败");
                }
            }
        }
    }

    /**
     * Runs for 60000 ms in total with one tick per 1000 ms. Integer division turns 59400 ms
     * remaining into 59 shown. The countdown stops itself once the dialog is unusable.
     */
    CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isDialogUsable() || btnCode == null) {
                cancel();
                return;
            }
            btnCode.setText(String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // If the dialog is gone when the countdown ends, the button is left untouched.
            if (!isDialogUsable() || btnCode == null) {
                return;
            }
            // 恢复点击状态
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }
    };

    /**
     * Shared by the failure path and the unbind-success path. It always stops the countdown before
     * restoring the button's text and enabled state.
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
        // The same rule as the password dialog: the context must be an Activity, the dialog must
        // be showing, and YLManager must report the activity alive.
        return mContext instanceof Activity && isShowing()
                && YLManager.getInstance().isActivityAlive((Activity) mContext);
    }
}
