package com.fenmevel.core.dialog;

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

/**
 * 用户中心 - 绑定手机
 */
public class YJBindPhoneDialog extends YJBaseDialog implements View.OnClickListener {
    private View btnBack;
    private Button btnBindPhone;
    private TextView btnCode;

    private EditText etPhone;
    private EditText etCode;
    private String bindingPhone;

    public YJBindPhoneDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_bindphone");
    }

    @Override
    protected void setupView(View contentView) {
        setTitleText("绑定手机");

        TextView tvAccount = contentView.findViewById(loadId("gr_bindphone_tv_account_dialog"));
        btnCode = contentView.findViewById(loadId("gr_getcode_forgetpwd_dialog"));
        etPhone = contentView.findViewById(loadId("gr_bind_phone_dialog"));
        etCode = contentView.findViewById(loadId("gr_code_bindphone_dialog"));
        btnBindPhone = contentView.findViewById(loadId("gr_btn_bind_phone_dialog"));
        btnBack = contentView.findViewById(getLeftButtonId());

        UserBean user = YLManager.getInstance().getUserBean();
        if (user == null) {
            ToastUtils.toastShow(getContext(), "请先登录游戏");
            dismiss();
            return;
        }
        tvAccount.setText(user.getUsername());

        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        btnCode.setOnClickListener(this);
        btnBindPhone.setOnClickListener(this);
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
            dismiss();
        } else if (v == btnCode) {
            String phone = etPhone.getText().toString().trim();
            if (!checkPhone(phone)) {
                return;
            }
            btnCode.setEnabled(false);
            SystemPresent present = new SystemPresent(getActivity());
            present.setActionContainer(this);
            present.getVerification(ActionCode.ACTION_VERIFY_BIND_PHONE_VERIFICATION_CODE,
                    DriveEnum.MOBILE, VerifyEnum.BIND_PHONE, phone);
        } else if (v == btnBindPhone) {
            String phone = etPhone.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            if (YLManager.getInstance().getUserBean() == null) {
                ToastUtils.toastShow(getContext(), "请先登录游戏");
                dismiss();
                return;
            }
            if (!checkPhone(phone)) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getContext(), "验证码不能为空");
                return;
            }
            bindingPhone = phone;
            UserCenterPresent present = new UserCenterPresent(getActivity());
            present.setActionContainer(this);
            present.bindPhone(phone, code);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        timer.cancel();
    }

    @Override
    public void notifyDataChanged(int actionCode, Object response) {
        if (!isDialogUsable()) {
            return;
        }
        BaseBean baseBean = (response instanceof BaseBean) ? (BaseBean) response : null;

        if (actionCode == ActionCode.ACTION_VERIFY_BIND_PHONE_VERIFICATION_CODE) {
            if (baseBean != null && baseBean.getCode() == 200) {
                btnCode.setEnabled(false);
                timer.start();
            } else {
                resetCodeButton();
                if (baseBean != null && !TextUtils.isEmpty(baseBean.getMsg())) {
                    ToastUtils.toastShow(mContext, baseBean.getMsg());
                }
            }
        } else if (actionCode == ActionCode.ACTION_REQUEST_BIND_PHONE) {
            if (baseBean != null && baseBean.getCode() == 200) {
                UserBean userBean = YLManager.getInstance().getUserBean();
                if (userBean != null) {
                    userBean.setMobile(bindingPhone);
                }
                resetCodeButton();
                ToastUtils.toastShow(mContext, baseBean.getMsg());
                dismiss();
            } else {
                ToastUtils.toastShow(mContext, baseBean != null ? baseBean.getMsg() : "绑定失败");
            }
        }
    }

    private final CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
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
            if (!isDialogUsable() || btnCode == null) {
                return;
            }
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }
    };

    private void resetCodeButton() {
        timer.cancel();
        if (btnCode != null) {
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }
    }
}
