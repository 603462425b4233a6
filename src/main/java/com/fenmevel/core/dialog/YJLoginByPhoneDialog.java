/*
 * Reuses the phone registration dialog's phone-and-code form as a phone login screen. It adds
 * entries for account login and account registration, plus WeChat and Douyin login when
 * preferences allow. The inherited form calls sendReqVerificationCode and sendRegAction, which
 * here request a login-type code and submit a phone login, with this dialog as the presenters'
 * action container. Their results come back through notifyDataChanged keyed by action code, which
 * calls updateCodeState and finishes login when the user is valid. The other entries dismiss this
 * dialog and hand off to another dialog or to a third-party auth flow.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.present.SystemPresent;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

public class YJLoginByPhoneDialog extends YJRegisterByPhoneDialog {

    private View accountLogin;
    private View accountRegister;
    private View weChatLogin;
    private Button btn_weChatLogin;
    private TextView kefuView;
    private View douyinLogin;

    public YJLoginByPhoneDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {

        return loadLayout("yl_login_by_phone");
    }

    @Override
    protected void onCreateView(View rootView) {
        // Parent setup runs first, so the inherited form is wired before this dialog adds its own
        // entries.
        super.onCreateView(rootView);
        setTitleText(loadString("hx_phone_login"));
        accountLogin = rootView.findViewById(loadId("gr_account_login"));
        accountRegister = rootView.findViewById(loadId("gr_account_reg"));
        weChatLogin = rootView.findViewById(loadId("gr_account_wechat"));
        // The WeChat and Douyin entries get a click listener only when their preference allows;
        // otherwise they are hidden and never reach onClick.
        if(SharedPreferencesUtil.isAllowWechatLogin()){
            weChatLogin.setVisibility(View.VISIBLE);
            weChatLogin.setOnClickListener(this);
        }else {
            weChatLogin.setVisibility(View.GONE);
        }
        
        douyinLogin = rootView.findViewById(loadId("gr_account_douyin"));
        if(SharedPreferencesUtil.isAllowDouyinLogin()){
            douyinLogin.setVisibility(View.VISIBLE);
            douyinLogin.setOnClickListener(this);
        }else {
            douyinLogin.setVisibility(View.GONE);
        }
        
        accountLogin.setOnClickListener(this);
        accountRegister.setOnClickListener(this);
        // A failure to find or cast the support text view is swallowed, leaving kefuView null.
        try {
            kefuView = (TextView) rootView.findViewById(loadId("gr_tv_register_kefu"));
        }catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own views first; the branches below match only this dialog's
        // extra entries.
        super.onClick(v);
        if(v == accountLogin){
            // A failed login or register check shows a toast and keeps this dialog open; only a
            // passing check dismisses it before the next dialog is shown.
            if (!isAccountLoginEnabled()) {
                ToastUtils.toastShow(getActivity(), "登录已关闭");
                return;
            }
            dismiss();
            YJLoginDialog dialog = YJLoginDialog.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        }else if(v == accountRegister){
            // The emulator check runs before the register switch, so an emulator gets the device
            // message even when registration is also closed.
            if (isEmulatorRegisterBlocked()) {
                ToastUtils.toastShow(getActivity(), "请使用手机设备注册！");
                return;
            }
            if (!isAccountRegisterEnabled()) {
                ToastUtils.toastShow(getActivity(), "注册已关闭");
                return;
            }
            dismiss();
            YJRegisterByAccountDialog dialog = YJRegisterByAccountDialog.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        }else if(v == weChatLogin){
            // Third-party login requires the agreement box to be checked, and the dialog is
            // dismissed before the auth flow starts.
            if(!cbAgreement.isChecked()){
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            LoginPresent loginPresent = new LoginPresent(getActivity());
            loginPresent.setActionContainer(this);
            WechatUtils.startAuth();
        }else if(v == douyinLogin){
            if(!cbAgreement.isChecked()){
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            LoginPresent loginPresent = new LoginPresent(getActivity());
            loginPresent.setActionContainer(this);
            DouyinUtils.startAuth();
        }
    }

    @Override
    protected void sendReqVerificationCode(String str) {
        SystemPresent systemPresent = new SystemPresent(getActivity());
        systemPresent.setActionContainer(this);
        // This request reports back with the same code, handled in notifyDataChanged.
        systemPresent.getVerification(ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER_CODE,
                DriveEnum.MOBILE, VerifyEnum.LOGIN, str);
    }

    @Override
    protected void sendRegAction(String str, String code) {
        LoginPresent loginPresent = new LoginPresent(getActivity());
        loginPresent.setActionContainer(this);
        loginPresent.phoneLogin(str,code);
    }

    @Override
    public void notifyDataChanged(int action, Object data) {
        // Results that arrive after the dialog stops being usable are dropped before even the
        // parent sees them.
        if(!isDialogUsable()){
            return;
        }
       super.notifyDataChanged(action, data);
        switch (action){
            case ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER_CODE:
                BaseBean baseBean = null;
                // Anything that is not a BaseBean, including null, counts as a failure here. Only
                // code 200 shows the sent toast and calls updateCodeState(false); for example,
                // code 500 calls updateCodeState(true).
                if(data instanceof BaseBean){
                    baseBean = (BaseBean)data;
                }
                if(baseBean != null  && baseBean.getCode() == 200){
                    ToastUtils.toastShow(getContext(), "验证码已发送");
                    updateCodeState(false);
                }else {
                    updateCodeState(true);
                }
                break;
            case ActionCode.ACTION_REQUEST_REGISTER_BY_PHONE_OR_REGISTER:
                // For an invalid user, the register state is exited and updateCodeState(true) is
                // called, then the method returns without the success callback.
                if(!isValidLoginUser(data)){
                    exitRegister();
                    updateCodeState(true);
                    return;
                }

                exitRegister();
                // A valid login is reported as a register event before onRegisterSuccess receives
                // the user data and the phone typed into etPhone, with an empty second value.
                GravityEngineUtils.getInstance().registerEvent();
                onRegisterSuccess(data, etPhone.getText().toString(), "");
                break;
            case ActionCode.ACTION_REQUEST_BY_WECHAT:
                // Unlike phone login, this path runs neither exitRegister nor the register event.
                if(isValidLoginUser(data)){
                    onRegisterSuccess(data, "", "");
                }
                break;
        }
    }
}
