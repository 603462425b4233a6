/*
 * A per-activity singleton registration dialog that starts WeChat authorization and links to
 * account login, phone registration and, if a stored setting allows it, Douyin registration.
 * getInstance hands out one shared instance and rebuilds it whenever the activity changes or is no
 * longer alive. onCreateView binds the views, and onClick sends each click through its own gate
 * checks before dismissing this dialog. After dismissing, the click either opens the next dialog
 * or, for WeChat, registers a LoginPresent with this dialog as its action container and then
 * starts authorization.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

public class YJRegisterByWechat extends YJBaseRegisterDialog implements View.OnClickListener {

    /**
     * Shared across calls and replaced by getInstance whenever the activity it holds differs from
     * the caller's or is no longer alive.
     */
    private static YJRegisterByWechat instance;

    private View accountLogin;
    private View accountRegister;
    private View douyinRegister;
    private Button wechatRegisterBtn;


    private YJRegisterByWechat(Activity activity) {
        super(activity);
    }

    public static YJRegisterByWechat getInstance(Activity activity) {
        // Locking on the class keeps two threads from both seeing a stale instance and each
        // building their own dialog.
        synchronized (YJRegisterByWechat.class) {
            // The null test comes first, so instance.getActivity() is never called on null.
            // Example: an instance bound to activity A, requested with activity B, is rebuilt for
            // B; a second request with B while B is alive returns that same dialog.
            if (instance == null || !YLManager.getInstance().isActivityAlive(instance.getActivity())
                    || instance.getActivity() != activity) {
                instance = new YJRegisterByWechat(activity);
            }
        }
        return instance;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_register_by_wechat");
    }

    @Override
    protected void onCreateView(View contentView) {
        setTitleText(loadString("yj_wechat_text"));
        accountLogin = contentView.findViewById(loadId("yj_register_account_login"));
        accountRegister = contentView.findViewById(loadId("yj_layout_phone_register"));
        douyinRegister = contentView.findViewById(loadId("yj_register_douyin_login"));
        wechatRegisterBtn = contentView.findViewById(loadId("gr_account_register_log_dialog"));
        accountLogin.setOnClickListener(this);
        accountRegister.setOnClickListener(this);
        // The Douyin view gets its listener only when it is made visible, so a hidden view never
        // reaches onClick.
        wechatRegisterBtn.setOnClickListener(this);
        // Show or hide Douyin login depending on the stored setting
        if (SharedPreferencesUtil.isAllowDouyinLogin()) {
            douyinRegister.setVisibility(View.VISIBLE);
            douyinRegister.setOnClickListener(this);
        } else {
            douyinRegister.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first on every click; the branches below only match this dialog's
        // four views by identity.
        super.onClick(v);
        if (v == accountLogin) {
            if (!isAccountLoginEnabled()) {
                ToastUtils.toastShow(getActivity(),"登录已关闭");
                return;
            }
            dismiss();
            YJLoginDialog dialog = YJLoginDialog.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        } else if (v == accountRegister) {
            // The emulator check runs before the registration-enabled check. On a blocked emulator
            // the device toast shows even when registration is also closed.
            if (isEmulatorRegisterBlocked()) {
                ToastUtils.toastShow(getActivity(),"请使用手机设备注册！");
                return;
            }
            if (!isAccountRegisterEnabled()) {
                ToastUtils.toastShow(getActivity(), "注册已关闭");
                return;
            }
            dismiss();
            // Unlike the login and Douyin paths, this builds a fresh phone dialog on every click
            // instead of going through a getInstance.
            YJLoginByPhoneDialog dialog = new YJLoginByPhoneDialog(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        } else if (v == wechatRegisterBtn) {
            // cbAgreement comes from the base dialog. An unchecked agreement stops both
            // third-party paths before anything is dismissed.
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            // The presenter is given this dialog as its action container before authorization
            // starts, even though the dialog has already been dismissed.
            new LoginPresent(getActivity()).setActionContainer(this);
            WechatUtils.startAuth();
        } else if (v == douyinRegister) {
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            YJRegisterByDouyin dialog = YJRegisterByDouyin.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        }
    }

}
