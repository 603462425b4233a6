/*
 * Shows a Douyin-first registration screen with a Douyin authorization button and links to account
 * login, phone registration and, when the stored preference allows, WeChat registration. Each link
 * first checks its own gate: login enabled, emulator block, registration enabled, or the agreement
 * checkbox. It then dismisses this dialog and opens the next screen. The Douyin button binds a
 * LoginPresent to this dialog and starts authorization. The private constructor means instances
 * come only from getInstance, which caches one per activity.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

public class YJRegisterByDouyin extends YJBaseRegisterDialog implements View.OnClickListener {

    private Button douyinRegisterBtn;
    private View accountLogin,accountRegister;

    private View wechatRegister;

    private static YJRegisterByDouyin instance;


    private YJRegisterByDouyin(Activity activity) {
        super(activity);
    }

    public static YJRegisterByDouyin getInstance(Activity activity){
        synchronized (YJRegisterByDouyin.class) {
            // The cached dialog is reused only when its activity is alive and is the same activity
            // passed in. Any other activity gets a new dialog that replaces the cache.
            if (instance == null || !YLManager.getInstance().isActivityAlive(instance.getActivity()) ||
                    instance.getActivity() != activity) {
                instance = new YJRegisterByDouyin(activity);
            }
        }
        return instance;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_register_by_douyin");
    }

    @Override
    protected void onCreateView(View view) {
        setTitleText(loadString("yj_douyin_text"));
        accountLogin = view.findViewById(loadId("yj_register_account_login"));
        accountRegister =  view.findViewById(loadId("yj_layout_phone_register"));
        wechatRegister = view.findViewById(loadId("yj_wechat_register"));
        douyinRegisterBtn = view.findViewById(loadId("gr_account_register_log_dialog"));


        accountLogin.setOnClickListener(this);
        accountRegister.setOnClickListener(this);
        douyinRegisterBtn.setOnClickListener(this);

        // When the preference disallows WeChat, the entry is hidden and gets no listener.
        if (SharedPreferencesUtil.isAllowWechatLogin() == true) {
            wechatRegister.setVisibility(View.VISIBLE);
            wechatRegister.setOnClickListener(this);
        } else {
            wechatRegister.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == accountLogin) {
            if (!isAccountLoginEnabled()) {
                ToastUtils.toastShow(getActivity(), "登录已关闭");
                return;
            }
            dismiss();
            YJLoginDialog instance = YJLoginDialog.getInstance(getActivity());
            instance.setShowCloseButton(false);
            instance.show();
        } else if (v == accountRegister) {
            // The emulator block is checked before the registration switch, so on a blocked
            // emulator the device message appears even when registration is also closed.
            if (isEmulatorRegisterBlocked()) {
                ToastUtils.toastShow(getActivity(),"请使用手机设备注册！");
                return;
            }
            if (!isAccountRegisterEnabled()) {
                ToastUtils.toastShow(getActivity(),"注册已关闭");
                return;
            }
            dismiss();
            YJLoginByPhoneDialog dialog = new YJLoginByPhoneDialog(getActivity());
            dialog.setShowCloseButton(false);

            dialog.show();
        } else  if (v == douyinRegisterBtn) {
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            // The presenter is bound to this dialog before authorization starts, so the result has
            // a container even though the dialog is already dismissed.
            new LoginPresent(getActivity()).setActionContainer(YJRegisterByDouyin.this);
            DouyinUtils.startAuth();
        } else if (v == wechatRegister) {
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();

            // The WeChat entry opens the WeChat registration dialog instead of starting
            // authorization here, but it still requires the agreement checkbox first.
            YJRegisterByWechat instance = YJRegisterByWechat.getInstance(getActivity());
            instance.setShowCloseButton(false);
            instance.show();
        }
    }

}
