/*
 * Real-name verification dialog: it collects a name and an 18-character ID number and submits them
 * through LoginPresent for the current user. When the user already has auth data, the fields are
 * filled and locked, and the confirm button is hidden. The result comes back in notifyDataChanged,
 * which dismisses on code 200 and otherwise shows a toast and re-enables confirm.
 * loginSessionVersion ties both the request and the login-success callback to one login session,
 * so a stale session neither re-enables the form nor completes login.
 */
package com.fenmevel.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.ActionCode;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.ToastUtils;

/**
 * 实名认证
 */
public class YLFcmDialogFragment extends YLBaseFragment implements View.OnClickListener {
    static final String ARGUMENT_CANCELABLE = "YJFcmDialogFragment.cancelable";
    static final String ARGUMENT_BUTTON_POSITION = "YJFcmDialogFragment.buttonPosition";
    static final String ARGUMENT_DIALOG_RESIZE = "YJFcmDialogFragment.resize";

    private static final String TAG = "YJFcmDialogFragment";
    private int mode;
    private String account;
    private String password;
    private boolean showTip = true;
    private boolean cancelable;
    /**
     * The default -1 puts the close button on the left; -2 marks the login flow, as checked in
     * onClick.
     */
    private int buttonPosition = -1;
    private EditText mRealName;
    private EditText mIdCard;
    private Button mConfirmBtn;
    private ImageView mBackBtn;

    /**
     * This is captured at construction. getContentView retries YLManager if it was null then, and
     * setUserBean can replace it.
     */
    private UserBean userBean = YLManager.getInstance().getUserBean();
    /**
     * This stays 0 until setLoginSessionVersion is called, and notifyDataChanged skips its session
     * check when the value is not positive.
     */
    private long loginSessionVersion;

    @Override
    public void onStart() {
        super.onStart();
        setBackgroundAlpha(0f);
        resetWindowSize();
    }

    /**
     * cancelable and buttonPosition go into the arguments bundle so initArguments can read them
     * back when the view is built. allowResize goes straight to the field, and the close button is
     * always enabled.
     */
    public void setDialogArguments(boolean cancelable, int buttonPosition, boolean allowResize) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(ARGUMENT_CANCELABLE, cancelable);
        args.putInt(ARGUMENT_BUTTON_POSITION, buttonPosition);
        setArguments(args);
        setAllowResize(allowResize);
        setShowCloseButton(true);
    }

    public void showTip(boolean showTip) {
        this.showTip = showTip;
    }

    public void setLoginSessionVersion(long loginSessionVersion) {
        this.loginSessionVersion = loginSessionVersion;
    }

    private void initArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The defaults apply only to missing keys (cancelable true, position -1); with no
            // bundle at all, the field values stay.
            cancelable = args.getBoolean(ARGUMENT_CANCELABLE, true);
            buttonPosition = args.getInt(ARGUMENT_BUTTON_POSITION, -1);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArguments();
        View rootView = inflater.inflate(loadLayout("yl_fcm"), container, false);

        setTitleText(rootView, loadString("yj_title_realname_verify_text"));
        // A KEY_BUTTON argument overrides buttonPosition when choosing which side's close button
        // to use.
        mBackBtn = (ImageView) getCloseButton(rootView, getArguments(KEY_BUTTON, buttonPosition));

        mRealName = (EditText) rootView.findViewById(loadId("gr_realname_edit"));
        mIdCard = (EditText) rootView.findViewById(loadId("gr_idCard"));
        mConfirmBtn = (Button) rootView.findViewById(loadId("gr_fcm_confirm_btn"));
        View tip = rootView.findViewById(loadId("yl_fcm_tip"));
        if (!showTip && tip != null) {
            tip.setVisibility(View.GONE);
        }

        if (mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(this);
        }

        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(this);
        }

        showLogo(rootView, !isHideLogo());

        applyDialogCompat();
        // Outside touches never close this dialog; only cancelling by other means depends on
        // cancelable.
        setDialogCanceledOnTouchOutside(false);
        setDialogCancelable(cancelable);
        updateWindowGravity();

        if (userBean == null) {
            userBean = YLManager.getInstance().getUserBean();
        }
        // Without a logged-in user the form is still shown but confirm is disabled, and the auth
        // prefill and back-key handling below are skipped.
        if (userBean == null) {
            ToastUtils.toastShow(getActivity(), "请先登录游戏");
            if (mConfirmBtn != null) {
                mConfirmBtn.setEnabled(false);
            }
            return rootView;
        }
        UserBean.Auth auth = userBean.getAuth();
        // Existing auth means verification is done, so the data is shown read-only and confirm is
        // hidden.
        if (auth != null) {
            if (mRealName != null) {
                mRealName.setText(auth.getRealname());
                mRealName.setEnabled(false);
            }
            if (mIdCard != null) {
                mIdCard.setText(auth.getCard());
                mIdCard.setEnabled(false);
            }
            if (mConfirmBtn != null) {
                mConfirmBtn.setVisibility(View.GONE);
            }
        }

        // 不能取消，就不显示关闭按钮了
        if (!cancelable && getCloseListener() == null) {
            if (mBackBtn != null) {
                mBackBtn.setVisibility(View.GONE);
            }

            Dialog dialog = getDialog();
            if (dialog != null) {
                // Consuming the back key leaves no way out of the dialog except through its own
                // buttons.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            //屏蔽后退键
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        Log.i(TAG, "onCreateView");
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == mBackBtn) {
            // BUTTON_NEGATIVE is recorded before dismiss so the close listener receives it.
            buttonId = DialogInterface.BUTTON_NEGATIVE;
            // dismiss
            dismiss();
            // Position -2 (close button on the right) is how the login flow opens this dialog.
            boolean callbackSuccess = (buttonPosition == -2)
                    && (userBean != null)
                    && YLManager.getInstance().isLoginSessionValid(loginSessionVersion)
                    && YLManager.getInstance().isActivityAlive(YLManager.getInstance().getActivity());
            // Login success is reported only when the dialog was opened from the login flow, a
            // user exists, the session is still current and YLManager's activity is alive. With
            // position -1 the dialog simply closes.
            if (callbackSuccess) {
                YLManager.getInstance().callBackSuccess(userBean, loginSessionVersion);
            }
        } else if (v == mConfirmBtn) {
            // The positive id is recorded even when the checks below stop the submit.
            buttonId = DialogInterface.BUTTON_POSITIVE;
            if (!isFragmentUsable()) {
                return;
            }
            if (userBean == null) {
                ToastUtils.toastShow(getActivity(), "请先登录游戏");
                dismiss();
                return;
            }

            // Checks run in order: empty name, empty ID, then length exactly 18. For example, a
            // 15-character ID is rejected with a toast and nothing is sent.
            if (mRealName != null && mIdCard != null) {
                String realname = mRealName.getText().toString().trim();
                String idcard = mIdCard.getText().toString().trim();
                if (TextUtils.isEmpty(realname)) {
                    ToastUtils.toastShow(getActivity(), "名字不能为空");
                    return;
                }

                if (TextUtils.isEmpty(idcard)) {
                    ToastUtils.toastShow(getActivity(), "身份证号码不能为空");
                    return;
                }

                if (idcard.length() != 18) {
                    ToastUtils.toastShow(getActivity(), "请输入18位身份证号码");
                    return;
                }

                LoginPresent loginPresent = new LoginPresent(getActivity());
                loginPresent.setActionContainer(this);
                // Confirm stays disabled until notifyDataChanged re-enables it, which blocks
                // duplicate submissions.
                if (mConfirmBtn != null) {
                    mConfirmBtn.setEnabled(false);
                }
                loginPresent.realName(realname, idcard, userBean, loginSessionVersion);

            }
        }
    }


    @Override
    public void show(Activity activity) {
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return;
        }
        // Overrides the base show so this dialog is never registered in ActionContainerSet.
        activity.getFragmentManager().beginTransaction()
                .add(this, this.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void notifyDataChanged(int requestId, Object data) {
        if (!isFragmentUsable()) {
            return;
        }
        // Success needs the real-name request id and a BaseBean with code 200; any other code or
        // data type falls through to the error handling below.
        boolean realNameSuccess = requestId == ActionCode.ACTION_REQUEST_REALNAME_VERIFY
                && data instanceof BaseBean
                && ((BaseBean) data).getCode() == 200;
        // 成功后销毁对话框
        if (realNameSuccess) {
            dismiss();
            return;
        }

        if (requestId == ActionCode.ACTION_REQUEST_REALNAME_VERIFY) {
            // A local validation failure from LoginPresent only re-enables confirm, with no toast
            // here.
            if (data == LoginPresent.REAL_NAME_LOCAL_VALIDATION_FAILED) {
                if (mConfirmBtn != null) {
                    mConfirmBtn.setEnabled(true);
                }
                return;
            }

            String tips = null;
            if (data instanceof BaseBean) {
                BaseBean bean = (BaseBean) data;
                // Code 12000 shows the server message, or a built-in fallback when it is empty,
                // and re-enables confirm without the session check.
                if (bean.getCode() == 12000) {
                    tips = bean.getMsg();
                    if (TextUtils.isEmpty(tips)) {
                        tips = "\u7039\u70b2\u6095\u7481\u3088\u7609\u6fb6\u8fab\u89e6\u951b\u5c83\ue1ec\u7ecb\u5d85\u6097\u95b2\u5d88\u762f";
                    }
                    ToastUtils.toastShow(getActivity(), tips);
                    if (mConfirmBtn != null) {
                        mConfirmBtn.setEnabled(true);
                    }
                    return;
                }
                tips = bean.getMsg();
            }

            // Other failures show the server message, or a generic retry text when there is none.
            if (TextUtils.isEmpty(tips)) {
                tips = "实名认证失败，请稍后重试";
            }
            ToastUtils.toastShow(getActivity(), tips);
        }

        // When a session version was set and that session is no longer valid, confirm stays
        // disabled. Request ids other than real-name verification skip straight to this check.
        if (loginSessionVersion > 0 && !YLManager.getInstance().isLoginSessionValid(loginSessionVersion)) {
            return;
        }

        if (mConfirmBtn != null) {
            mConfirmBtn.setEnabled(true);
        }
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    private boolean isFragmentUsable() {
        // Usable only while attached and while the host activity is alive; onClick and
        // notifyDataChanged both stop early otherwise.
        return this.isAdded() && YLManager.getInstance().isActivityAlive(getActivity());
    }


    @Override
    public int getPageCode() {
        return 0;
    }
}
