/*
 * Abstract base for registration dialogs that wires the common registration controls after a
 * subclass has built its own fields. setupView first calls onCreateView, then binds the left close
 * button as a back button that reopens the login dialog. It also resets the agreement checkbox and
 * turns the agreement text into two links that open the protocol and privacy URLs from the package
 * details. Package-detail flags decide whether account login, account registration and emulator
 * registration are allowed, and missing details are treated as permissive. checkRegisteredInfo
 * gates submission on the agreement checkbox, and onRegisterSuccess closes the dialog.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.fragment.YLRegisterAgreementDialogFragment;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.utils.DevUtils;
import com.fenmevel.core.utils.ToastUtils;

public abstract class YJBaseRegisterDialog extends YJBasePasswordDialog implements View.OnClickListener {

    // 账号注册
    public static final int REG_PATTERN_BY_ACCOUNT = 100;
    // 手机号注册
    public static final int REG_PATTERN_BY_PHONE = 101;
    // 手机号直接注册并登录
    public static final int REG_AND_LOGIN_PATTERN_BY_PHONE = 102;

    /**
     * Called first in setupView, before the shared views below are bound.
     */
    protected abstract void onCreateView(View view);

    protected View btnBack;
    protected CheckBox cbAgreement;
    protected TextView tvAgreement;

    private View tvCustomer;
    private View footerView;

    // 是否显示底部保护信息
    private boolean showFooter = true;
    private View viewGuestLogin;
    private Context mContext;

    public YJBaseRegisterDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void setupView(View view) {
        onCreateView(view);

        tvCustomer = view.findViewById(loadId("yj_login_customer"));

        // Uses the left title-bar button and hides the right one.
        btnBack = getCloseButton(view, -1);
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }

        // The layout must contain this checkbox, since it is used without a null check here and in
        // checkRegisteredInfo.
        cbAgreement = (CheckBox) view.findViewById(loadId("gr_cbox_register_agreement"));
        // Starts unchecked each time the view is set up; unchecking it later shows a toast about
        // account safety.
        cbAgreement.setChecked(false);
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (!isChecked)
                    ToastUtils.toastShow(getContext(), "为了您的账户安全，请确保同意用户协议！");
            }
        });

        this.tvAgreement = (TextView) view.findViewById(loadId("gr_tv_register_agreement"));
        // The link ranges below index into this fixed text, so any change to it must update those
        // ranges.
        SpannableString ss = new SpannableString(
                "已阅读并同意《用户服务协议》与《隐私政策》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                PackageDetailBean packageDetailBean = getPackageDetailBean();
                if (packageDetailBean != null) {
                    // Nothing happens when package details are missing; jumpAgreement also ignores
                    // an empty URL.
                    jumpAgreement(packageDetailBean.getProtocol());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);    //链接无下划线
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                PackageDetailBean packageDetailBean = getPackageDetailBean();
                if (packageDetailBean != null) {
                    jumpAgreement(packageDetailBean.getPrivacy());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);    //链接无下划线
            }
        };

        // End indexes are exclusive. 6 to 14 covers the eight characters of the first bracketed
        // title, brackets included. 15 to 21 covers the six characters of the second, which ends
        // the 21-character text.
        ss.setSpan(clickableSpan1, 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (this.tvAgreement != null) {
            this.tvAgreement.setText(ss);
            //开始响应点击事件
            this.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            this.tvAgreement.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        if (tvCustomer != null) {
            // Clicks go to onClick, which here acts only for the back button.
            tvCustomer.setOnClickListener(this);
        }

        // Passes the negated meta-data flag, so an entry equal to 1 hides the logo and shows the
        // title.
        showLogo(!isHideLogo());
        applyDialogCompat();
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    protected void jumpAgreement(String url) {
        // Returns early when there is no live activity or the URL is null or empty.
        if (!YLManager.getInstance()
                .isActivityAlive(getActivity()) || url == null || url.length() == 0) {
            return;
        }

        YLRegisterAgreementDialogFragment dialogFragment = new YLRegisterAgreementDialogFragment();
        dialogFragment.setUrl(url);
        dialogFragment.show(getActivity());
    }

    protected PackageDetailBean getPackageDetailBean() {
        return YLManager.getInstance().getPackageDetailBean();
    }

    protected boolean isAccountLoginEnabled() {
        PackageDetailBean packageDetailBean = getPackageDetailBean();
        // Missing package details allow account login; otherwise a flag of 0 disables it.
        return (packageDetailBean == null)
                || (packageDetailBean.getAllow_acc_login() != 0);
    }

    protected boolean isAccountRegisterEnabled() {
        PackageDetailBean packageDetailBean = getPackageDetailBean();
        // Missing package details allow account registration; otherwise a flag of 0 disables it.
        return (packageDetailBean == null)
                || (packageDetailBean.getAllow_acc_reg() != 0);
    }

    protected boolean isEmulatorRegisterBlocked() {
        PackageDetailBean packageDetailBean = getPackageDetailBean();
        // Blocked only when details exist, they disallow emulators (flag 0), and the device is
        // detected as an emulator.
        return packageDetailBean != null
                && packageDetailBean.getAllow_simulate() == 0 && DevUtils.isEmulator(getActivity());
    }

    @Override
    protected void updateView(EditText editText) {
    }

    @Override
    protected void onTextEmpty(EditText editText) {
    }

    @Override
    protected void initInputMap() {

    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            // Dismisses this dialog before showing the login dialog, so the two are not open
            // together.
            dismiss();
            YJLoginDialog loginDialog = YJLoginDialog
                    .getInstance(getActivity());
            loginDialog.show();
        }
    }

    protected void onRegisterSuccess(Object extra, String uid, String token) {
        // Default success handling only closes the dialog; uid and token are not used here.
        close();
    }

    protected boolean isValidLoginUser(Object extra) {
        // Valid only for a UserBean whose uid and token are both non-empty; any other object,
        // including null, is invalid.
        if (extra instanceof UserBean) {
            UserBean yjUserBean = (UserBean) extra;
            if (TextUtils.isEmpty(yjUserBean.getUid()) ||
                    TextUtils.isEmpty(yjUserBean.getToken())) {
                return false;
            }

            return true;
        }

        return false;
    }

    protected boolean checkRegisteredInfo() {
        // Registration is blocked with a toast until the agreement is checked.
        if (!cbAgreement.isChecked()) {
            ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
            return false;
        }

        return true;
    }
}
