/*
 * Shows an account-and-password registration form with a confirmation field, and pre-fills it with
 * a random account fetched from the server when the view is built. Each field is tied to its
 * delete icon through the base class's input map and limited to letters, digits and underscore.
 * updateView checks each field and records the result with updateState, and checkRegisteredInfo
 * reads those results back with getEditState before a submit. A valid submit sets isRegistering
 * and passes the credentials to a LoginPresent, which reports back through notifyDataChanged with
 * this dialog as its action container. The other entries dismiss this dialog and open phone or
 * account login, or start WeChat or Douyin authorization.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.RandomAccountBean;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

public class YJRegisterByAccountDialog extends YJBaseRegisterDialog {

    private static final String TAG = "YJRegisterByAccountDialog";

    private boolean isRegistering = false;

    private EditText etAccount, etPassword, etConfirm;

    private ImageView ivDeleteAccount, ivDeletePassword, ivDeleteConfirm;

    private Button btnRegister;

    private View viewDouyinRegister;
    private View viewRegPhone;
    private View viewAccountLogin;

    private View viewWechatLogin;

    public YJRegisterByAccountDialog(Context context) {
        super(context);
    }

    /**
     * Cached dialog returned by getInstance; notifyDataChanged sets it to null after a successful
     * registration, so the next getInstance call builds a fresh dialog.
     */
    private static YJRegisterByAccountDialog instance;

    public static YJRegisterByAccountDialog getInstance(Context context) {
        synchronized (YJRegisterByAccountDialog.class) {
            // A new dialog is built when none is cached, when the cached one's activity is no
            // longer alive, or when an Activity different from the cached one's is passed. A
            // non-Activity context reuses any live cached dialog. For example, a call with
            // activity A and then activity B returns two different dialogs, and B's replaces the
            // cache.
            if (instance == null ||
                    !YLManager.getInstance().isActivityAlive(instance.getActivity()) ||
                    (context instanceof Activity && instance.getActivity() != context)) {
                instance = new YJRegisterByAccountDialog(context);
            }
        }
        return instance;
    }


    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_register");
    }

    @Override
    protected void onCreateView(View view) {
        LogUtil.i(TAG, "YJRegisterByAccountDialog onCreateView");
        setTitleText(loadString("yj_title_register_text"));
        etAccount = (EditText) view.findViewById(loadId("gr_account_register_account_dialog"));
        etPassword = (EditText) view.findViewById(loadId("gr_account_register_password_dialog"));
        etConfirm = (EditText) view.findViewById(loadId("et_account_register_confirm_password"));
        ivDeleteAccount = (ImageView) view.findViewById(loadId("gr_register_del_account_dialog"));
        ivDeleteAccount.setOnClickListener(this);

        ivDeletePassword = (ImageView) view.findViewById(loadId("gr_register_del_password_dialog"));
        ivDeletePassword.setOnClickListener(this);

        ivDeleteConfirm = (ImageView) view.findViewById(loadId("iv_register_del_confirm_password"));
        if (ivDeleteConfirm != null) {
            ivDeleteConfirm.setOnClickListener(this);
        }

        initEditText();
        btnRegister = (Button) view.findViewById(loadId("gr_account_register_log_dialog"));
        btnRegister.setOnClickListener(this);

        viewRegPhone = view.findViewById(loadId("yj_layout_phone_register"));
        viewRegPhone.setOnClickListener(this);

        viewAccountLogin = view.findViewById(loadId("yj_register_account_login"));
        viewAccountLogin.setOnClickListener(this);

         viewWechatLogin = view.findViewById(loadId("yj_layout_wechat_register"));
        // The WeChat entry gets a listener only when the stored preference allows WeChat login;
        // otherwise it is hidden and onClick never receives it.
        if (SharedPreferencesUtil.isAllowWechatLogin() == true) {
            viewWechatLogin.setVisibility(View.VISIBLE);
            viewWechatLogin.setOnClickListener(this);
        } else {
            viewWechatLogin.setVisibility(View.GONE);
        }

        viewDouyinRegister = view.findViewById(loadId("yj_layout_douyin_register"));
        if (SharedPreferencesUtil.isAllowDouyinLogin() == true) {
            viewDouyinRegister.setVisibility(View.VISIBLE);
            viewDouyinRegister.setOnClickListener(this);
        } else {
            viewDouyinRegister.setVisibility(View.GONE);
        }
        // The request is asynchronous, so the server's suggested username and password may arrive
        // after the user has started typing and will overwrite the fields.
        SDKConnectorImpl.getInstance().getRandomAccount(getActivity(), new RequestCallback() {
            @Override
            public void onRequestFinished(String tag, Object result) {
                // The callback can arrive after the dialog closed or the activity died, so nothing
                // is written unless the activity is alive, the dialog is showing and both fields
                // exist. A null result leaves the fields unchanged.
                if (!YLManager.getInstance().isActivityAlive(getActivity()) || !isShowing() || etAccount == null || etPassword == null) {
                    return;
                }
                if (null != result) {

                    RandomAccountBean bean = (RandomAccountBean) result;
                    etAccount.setText(bean.getUsername());
                    etPassword.setText(bean.getPassword());
                }
            }
        });

    }

    @Override
    protected void onTextEmpty(EditText editText) {
        // This acts only when the given field is really empty. It resets that field to the valid
        // state so an empty field shows no error, then either resets the confirm field too if it
        // is empty, or rechecks it against the password through updateView.
        if (editText == null || !TextUtils.isEmpty(editText.getText())) {
            return;
        }
        updateState(true, editText);
        if (etConfirm != null) {
            if (TextUtils.isEmpty(etConfirm.getText())) {
                updateState(true, etConfirm);
            } else {
                //需要更新密码和确认密码的状态
                updateView(etConfirm);
            }
        }
    }


    @Override
    protected void updateView(EditText editText) {
        // Account rule is 6 to 20 characters inclusive: 5 characters is invalid, 20 is valid, 21
        // is invalid. The early return keeps account edits from touching the password pair.
        if (editText == etAccount) {
            int accountLength = YJRegisterByAccountDialog.this.etAccount.getText().length();
            if (accountLength < 6 || accountLength > 20) {
                updateState(false, etAccount);
            } else {
                updateState(true, etAccount);
            }
            return;
        }

        // Any field other than password or confirm is marked valid, and so is a password or
        // confirm field of 6 to 18 characters. When both password fields then have text, confirm
        // is marked valid only if it equals the password exactly. For example, password "abc123"
        // with confirm "abc124" marks confirm invalid, even when the edit was to the password.
        if (!(editText == etPassword || editText == etConfirm) || editText == null ||
                (editText.getText().length() >= 6 && editText.getText().length() <= 18)) {
            updateState(true, editText);
            if (etConfirm != null && !TextUtils.isEmpty(etPassword.getText()) &&
                    !TextUtils.isEmpty(etConfirm.getText())) {
                if (!etPassword.getText().toString().equals(etConfirm.getText().toString())) {
                    updateState(false, etConfirm);
                } else {
                    updateState(true, etConfirm);
                }
            }
        } else {
            // A password or confirm field outside 6 to 18 characters is marked invalid, and the
            // match check is skipped.
            updateState(false, editText);
        }
    }

    /**
     * The confirm pair is registered only when the layout has a confirm field. initEditText calls
     * this before it sets the filters.
     */
    @Override
    protected void initInputMap() {
        addEditText(etAccount, ivDeleteAccount);
        addEditText(etPassword, ivDeletePassword);
        if (etConfirm != null) {
            addEditText(etConfirm, ivDeleteConfirm);
        }
    }

    /**
     * This must run after onCreateView has looked up the fields and delete icons, because it uses
     * them.
     */
    private void initEditText() {

        //把输入框和对应的删除按钮关联起来
        initInputMap();

        // 只允许字母、数字和下划线
        InputFilter userFilter = new LoginFilter.UsernameFilterGeneric() {
            @Override
            public boolean isAllowed(char c) {
                char[] filterNameChar = {'_'};
                final String filterNameStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";

                for (int i = 0; i < filterNameChar.length; i++) {
                    if (c == filterNameChar[i]) {
                        return true;
                    }
                }
                // A character outside this set is dropped from the input. For example, '@' or a
                // space is removed, while 'a', '7' and '_' are kept.
                if (-1 != filterNameStr.indexOf(c)) {
                    return true;
                }
                return false;
            }
        };
        InputFilter[] filterArray = new InputFilter[]{userFilter};

        // The same filter goes on the password fields, so passwords are limited to the same
        // character set as the account.
        etAccount.setFilters(filterArray);
        etPassword.setFilters(filterArray);
        if (etConfirm != null) {
            etConfirm.setFilters(filterArray);
        }
    }


    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Clearing a field through its icon also resets its state to valid, so the emptied field
        // shows no error.
        if (v == ivDeleteAccount) {
            this.etAccount.setText("");
            updateState(true, etAccount);
        } else if (v == ivDeletePassword) {
            this.etPassword.setText("");
            updateState(true, etPassword);
        } else if (v == ivDeleteConfirm) {
            this.etConfirm.setText("");
            updateState(true, etConfirm);
        } else if (v == btnRegister) {
            // This flag blocks repeated submissions. It is cleared only by a failed result in
            // notifyDataChanged or by the Back key in onKeyDown.
            if (isRegistering) {
                return;
            }

            if (!checkRegisteredInfo()) {
                //信息不合法
                return;
            }

            // The flag is set only after validation passes, so a form that fails validation can be
            // submitted again at once.
            isRegistering = true;

            this.etAccount.clearFocus();
            this.etPassword.clearFocus();
            if (this.etConfirm != null) {
                this.etConfirm.clearFocus();
            }

            toRegister(etAccount.getText().toString().trim(), etPassword.getText().toString().trim());
        } else if (v == viewRegPhone) {
            dismiss();

            YJLoginByPhoneDialog loginByPhoneDialog = new YJLoginByPhoneDialog(getActivity());
            loginByPhoneDialog.setShowCloseButton(false);
            loginByPhoneDialog.show();
        } else if (v == viewAccountLogin) {

            // When account login is disabled, a toast is shown and this dialog stays open.
            if (!isAccountLoginEnabled()) {
                ToastUtils.toastShow(getActivity(), "登录已关闭");
                return;
            }
            dismiss();
            YJLoginDialog yjLoginDialog = YJLoginDialog.getInstance(getActivity());
            yjLoginDialog.setShowCloseButton(false);
            yjLoginDialog.show();
        } else if (v == viewWechatLogin) {
            // cbAgreement comes from the base class. The LoginPresent is bound to this dialog
            // before authorization starts, so results can be routed here, but the presenter itself
            // is not kept.
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            new LoginPresent(getActivity()).setActionContainer(YJRegisterByAccountDialog.this);
            WechatUtils.startAuth();
        }
        // This check sits outside the else-if chain above, so it runs on every click. It matches
        // only the Douyin entry, which gets a listener only when Douyin login is allowed.
        if (v == viewDouyinRegister) {
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            new LoginPresent(getActivity()).setActionContainer(YJRegisterByAccountDialog.this);
            DouyinUtils.startAuth();
        }
    }

    @Override
    protected boolean checkRegisteredInfo() {
        // Checks run in order: account, password, empty confirm, then confirm match. Each stops at
        // the first failure with a toast. The states read here are the ones updateView stored, and
        // the account message is formatted with 6 and 20 to match its range.
        if (TextUtils.isEmpty(this.etAccount.getText()) || !getEditState(etAccount)) {
            ToastUtils.toastShow(getContext(), String.format(getContext().getString(loadString("yj_account_must_be_text")), 6, 20));
            //设置状态
            updateView(etAccount);
            return false;
        } else if (TextUtils.isEmpty(this.etPassword.getText()) || !getEditState(etPassword)) {
            ToastUtils.toastShow(getContext(), getPasswordShortNumericalTips());
            updateView(etPassword);
            return false;
        } else if (etConfirm != null && TextUtils.isEmpty(etConfirm.getText())) {
            ToastUtils.toastShow(getContext(), getEnterPasswordAgainTips());
            updateState(false, etConfirm);
            return false;
        } else if (etConfirm != null && !getEditState(etConfirm)) {
            //密码不一致的
            ToastUtils.toastShow(getContext(), getPasswordNotIdenticalTips());

            // Reaching this branch means confirm has text but its stored state is invalid.
            // updateView sets that state both for a length outside 6 to 18 and for a mismatch, but
            // the toast always reports a mismatch.
            updateState(false, etConfirm);
            return false;
        }

        return super.checkRegisteredInfo();
    }

    private void toRegister(String account, String pwd) {
        // A new presenter is made for each submit, with this dialog as the container that receives
        // notifyDataChanged.
        LoginPresent loginPresent = new LoginPresent(getActivity());
        loginPresent.setActionContainer(this);

        loginPresent.register(account, pwd);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back clears the in-flight flag, which allows the form to be submitted again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRegistering = false;
            exitRegister();
        }
        // The base class still handles the key after the flag is cleared, and its return value is
        // passed back.
        return super.onKeyDown(keyCode, event);
    }

    private void exitRegister() {

    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void notifyDataChanged(int event, Object msg) {
        // A failed result clears the in-flight flag so the user can retry. A success still counts when
        // the login it started has already closed this dialog.
        if (!isDialogUsable() && !isValidLoginUser(msg)) {
            return;
        }
        //注册成功，返回数据，不为空则成功
        if (!isValidLoginUser(msg)) {
            //注册失败
            isRegistering = false;
            return;
        }

        // On success, the analytics register event is sent first. Then onRegisterSuccess receives
        // the account and password as they stand in the fields, and finally the cached instance is
        // cleared.
        GravityEngineUtils.getInstance().registerEvent();
        onRegisterSuccess(msg, etAccount.getText().toString(), etPassword.getText().toString());

        instance = null;

    }

}
