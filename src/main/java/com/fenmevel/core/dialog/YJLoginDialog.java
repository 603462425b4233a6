/*
 * Shows an account-and-password login dialog on top of YJBaseRegisterDialog, keeps one shared
 * instance per live Activity through getInstance, and fills fields from the accounts stored on the
 * device. The arrow beside the account field opens a PopupWindow backed by LoginHistoryAdapter,
 * and tapping a row there fills both fields. The login button checks the input, sets isLogining so
 * repeat taps are ignored, and passes the credentials to a new LoginPresent with this dialog as
 * its action container. The result arrives in notifyDataChanged. Other buttons dismiss this dialog
 * and open the register, phone login, password recovery, WeChat or Douyin flows.
 */
package com.fenmevel.core.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.impl.SDKLoginCredentialsImpl;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.ScreenUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 登录面板
 */
public class YJLoginDialog extends YJBaseRegisterDialog implements View.OnClickListener {
	private static final String TAG = "YJLoginDialog";


	private void exitLogin() {
	}

	/**
	 * Reads rows straight from the outer mLoginInfoList, so a list replaced by setList is what the
	 * next getCount and getView see, once notifyDataSetChanged is called.
	 */
	class LoginHistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public LoginHistoryAdapter() {
			super();
			// Needs a live activity; the adapter is only built from clickLoginMore, after the
			// dialog view exists.
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LogUtil.i(TAG, "mLoginInfoList size:" + mLoginInfoList.size());
		}

		@Override
		public int getCount() {
			return mLoginInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Cached in the row's tag so a recycled row skips findViewById.
		 */
		class Holder {
			TextView view;
			ImageView image;

			/**
			 * Gives both child views the row position as their id, replacing the ids from the
			 * layout.
			 */
			void setId(int id) {
				view.setId(id);
				image.setId(id);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Both values are read before any view work, so a position past the end of the list
			// throws here.
			final String name = mLoginInfoList.get(position).getName();
			final String password = mLoginInfoList.get(position).getPassword();
			if (convertView == null) {
				convertView = mInflater.inflate(loadLayout("yj_login_history_popup"), null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(loadId("gr_history_account"));
				holder.image = (ImageView) convertView.findViewById(loadId("gr_account_is_select"));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(name);
				// The check mark shows only on the row whose name exactly equals the account
				// field; with "player01" typed, only the "player01" row shows it.
				if (name.equals(etAccount.getText().toString())) {
					holder.image.setVisibility(View.VISIBLE);
				} else {
					holder.image.setVisibility(View.GONE);
				}
				// A new listener is set on every bind and captures this row's name and password,
				// so a recycled view fills in the account it currently shows.
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing here keeps pop non-null, so the next clickLoginMore shows the
						// same window again; setting isShow to false below keeps the flag in step
						// with it.
						pop.dismiss();
						etAccount.setText(name);
						etAccount.clearFocus();
						// Checking the box fires its listener when the state changes, which
						// switches the password field to visible-password input.
						if (cbShowPassWord != null) {
							cbShowPassWord.setVisibility(View.INVISIBLE);
							cbShowPassWord.setChecked(true);
						}
						etPassword.setText(password);
						etPassword.clearFocus();
						isShow = false;
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;

		}
	}

	/**
	 * Shared instance returned by getInstance; replaced when its activity is gone or a different
	 * Activity is passed in.
	 */
	private static YJLoginDialog instance;
	/**
	 * Starting state of the auto-login box, applied in onCreateView and kept in step by setAuto.
	 */
	private boolean isAuto = true;
	private List<AccountInfo> mLoginInfoList;
	private LoginHistoryAdapter mAdapter;
	private EditText etAccount;
	private EditText etPassword;
	private Button btnLogin;
	private CheckBox cbAutoLogin;
	private CheckBox cbShowPassWord;

	private View mLayout;
	private View footerView;

	private View registerView;
	private View phoneLoginView;

	private ListView mListView;
	private PopupWindow pop;
	private View ivLoginMore;
	private TextView tvForgetPassword;
	private ImageView ivDeleteAccount;
	private ImageView ivDeletePassword;
	private CheckBox cbAgreement;
	private TextView agreementTv;
	private ImageView btnClose;
	private View tvCustomer;
	/**
	 * Holds text given before the view exists so onCreateView can apply it.
	 */
	private String mAccountText, mPasswordText;

	/**
	 * Read only in onCreateView, so setCanRegister must be called before the view is created to
	 * change the footer.
	 */
	private boolean canRegister = true;
	/**
	 * 是否开始登陆了
	 */
	private boolean isLogining = false;

	/**
	 * True while the history popup is showing; clickLoginMore toggles it and closePopWindow acts
	 * only when it is set.
	 */
	private boolean isShow = false;
	private View viewGuestLogin;
	private OnClickLoginListener onClickLoginListener;
	
	// 微信登陆
	private View weChatLogin;
	// 抖音登陆
	private View douyinLogin;

	/**
	 * Values for regPattern; setDefaultRegPattern stores any int without checking it.
	 */
	public static final int REG_PATTERN_BY_ACCOUNT = 100;
	public static final int REG_PATTERN_BY_PHONE = 101;

	// 默认注册方式
	private int regPattern = REG_PATTERN_BY_PHONE;


	public interface OnClickLoginListener {
		void onClick(String account, String password, boolean auto, YJLoginDialog instance);
	}

	public YJLoginDialog(Context context) {
		super(context);
		// Loads saved accounts once here; getInstance refreshes them through setList when it
		// reuses an instance.
		mLoginInfoList = SDKLoginCredentialsImpl.getInstance(context).getLocalAccountList();
	}


	/**
	 * Builds a new dialog when there is none, when its activity is no longer alive, or when a
	 * different Activity is passed; e.g. a call from Activity B while the instance belongs to live
	 * Activity A builds one for B, while a non-Activity context reuses the instance and only
	 * reloads the list.
	 */
	public static YJLoginDialog getInstance(Context context) {
		if (instance == null) {
			instance = new YJLoginDialog(context);
		} else if (!YLManager.getInstance().isActivityAlive(instance.getActivity())) {
			instance = new YJLoginDialog(context);
		} else if (context instanceof Activity && instance.getActivity() != context) {
			instance = new YJLoginDialog(context);
		} else {
			instance.setList(SDKLoginCredentialsImpl.getInstance(context).getLocalAccountList());
		}
		return instance;
	}

	@Override
	protected int getContentLayoutId() {
		return loadLayout("yl_login");
	}

	@Override
	protected void onCreateView(View contentView) {
		// The argument depends on whether the dialog sits inside a parent container;
		// getCloseButton may return null, hence the check.
		btnClose = (ImageView) getCloseButton(contentView, getParentContainer() != null ? -1 : -2);
		if (btnClose != null) {
			btnClose.setOnClickListener(this);
		}
		setTitleText(loadString("yj_account_login_text"));
		showLogo(!isHideLogo());
		etAccount = (EditText) contentView.findViewById(loadId("gr_account_login_account"));
		etPassword = (EditText) contentView.findViewById(loadId("gr_account_login_password"));
		btnLogin = (Button) contentView.findViewById(loadId("gr_account_login_log"));
		btnLogin.setOnClickListener(this);
		registerView = contentView.findViewById(loadId("gr_account_reg"));
		registerView.setOnClickListener(this);
		phoneLoginView = contentView.findViewById(loadId("gr_phone_reg"));
		phoneLoginView.setOnClickListener(this);
		footerView = contentView.findViewById(loadId("yj_login_footer"));
		// Footer visibility is fixed once, at view creation.
		if (canRegister) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
		ivLoginMore = contentView.findViewById(loadId("gr_account_login_more"));
		ivLoginMore.setOnClickListener(this);
		tvForgetPassword = (TextView) contentView.findViewById(loadId("gr_login_forget_password"));
		tvForgetPassword.setOnClickListener(this);
		cbAutoLogin = (CheckBox) contentView.findViewById(loadId("gr_cb_autologin"));
		tvCustomer = contentView.findViewById(loadId("yj_login_customer"));
		tvCustomer.setOnClickListener(this);
		mLayout = contentView.findViewById(loadId("gr_account_layout"));
		// Applies text and the auto flag stored by setters that ran before the view existed.
		etAccount.setText(mAccountText);
		etPassword.setText(mPasswordText);
		cbAutoLogin.setChecked(isAuto);
		ivDeleteAccount = (ImageView) contentView.findViewById(loadId("gr_login_del_account"));
		ivDeleteAccount.setOnClickListener(this);
		ivDeletePassword = (ImageView) contentView.findViewById(loadId("gr_login_del_password"));
		ivDeletePassword.setOnClickListener(this);
		// Every focus change closes the history popup; the clear icon appears only when the field
		// gains focus while holding text, so typing after focusing does not show it.
		etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String currentUserName = etAccount.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (currentUserName != null && !currentUserName.equals("")) {
						ivDeleteAccount.setVisibility(View.VISIBLE);
					}
				} else {
					ivDeleteAccount.setVisibility(View.GONE);
				}
			}
		});
		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = etPassword.getText().toString();
				closePopWindow();
				if (hasFocus) {
					if (password != null && !password.equals("")) {
						ivDeletePassword.setVisibility(View.VISIBLE);
					}
				} else {
					ivDeletePassword.setVisibility(View.GONE);
				}
			}
		});
		// 点击明文显示密码
		cbShowPassWord = (CheckBox) contentView.findViewById(loadId("gr_cbox_showpwd"));
		if (cbShowPassWord != null) {
			// The box's starting checked state decides whether the password starts visible;
			// unchecked keeps the input type from the layout.
			if (cbShowPassWord.isChecked()) {
				etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			cbShowPassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}
				}
			});
		}

		applyDialogCompat();

		if (!isShowCloseButton()) {
			setCancelable(false);
		}
		
		//加载微信登陆
		weChatLogin = contentView.findViewById(loadId("gr_wechat_layout"));
		// Hidden third-party buttons get no listener, so their onClick branches run only when the
		// flag allows them.
		if (SharedPreferencesUtil.isAllowWechatLogin()) {
			weChatLogin.setVisibility(View.VISIBLE);
			weChatLogin.setOnClickListener(this);
		} else {
			weChatLogin.setVisibility(View.GONE);
		}

		//加载抖音登录
		douyinLogin = contentView.findViewById(loadId("gr_douyin_layout"));
		if (SharedPreferencesUtil.isAllowDouyinLogin()) {
			douyinLogin.setVisibility(View.VISIBLE);
			douyinLogin.setOnClickListener(this);
		} else {
			douyinLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * Only swaps the reference; an open popup is not redrawn here.
	 */
	public void setList(List<AccountInfo> list) {
		mLoginInfoList = list;

	}

	public void setOnClickLogin(OnClickLoginListener listener) {
		this.onClickLoginListener = listener;
	}

	public void setCanRegister(boolean value) {
		this.canRegister = value;
	}

	public void setDefaultRegPattern(int reg) {
		this.regPattern = reg;
	}

	@Override
	protected void jumpAgreement(String fileHelpName) {
		super.jumpAgreement(fileHelpName);
	}

	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			dismiss();
		} else if (v == btnLogin) {
			// Drops taps while a request is running; the flag is cleared by hideProgress, dismiss,
			// or a rejected user in notifyDataChanged.
			if (isLogining) {
				return;
			}
			String account = etAccount.getText().toString();
			String password = etPassword.getText().toString();
			closePopWindow();
			// If either check fails the method returns before isLogining is set, so another tap
			// can try again.
			if (!checkRegisteredInfo()) {
				return;
			}
			if (checkLoginInputText(account, password)) {
				isLogining = true;
				// A new presenter for every attempt, with this dialog set as its action container.
				LoginPresent loginPresent = new LoginPresent(getActivity());
				loginPresent.setActionContainer(this);
				loginPresent.accountLogin(account, password);
			}
		} else if (v == registerView) {
			// Order matters: the emulator block and the register switch are checked before this
			// dialog is dismissed, so a refusal leaves it open.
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
		} else if (v == phoneLoginView) {
			dismiss();
			YJLoginByPhoneDialog dialog = new YJLoginByPhoneDialog(getActivity());
			dialog.setShowCloseButton(false);
			dialog.show();
		} else if (v == ivLoginMore) {
			clickLoginMore();
		} else if (v == tvForgetPassword) {
			dismiss();
			new YJFindPasswordDialog(getActivity()).show();
		} else if (v == ivDeleteAccount) {
			// Clears both fields, so an old password is never paired with a newly typed account.
			etAccount.setText("");
			etPassword.setText("");
			ivDeleteAccount.setVisibility(View.GONE);
		} else if (v == ivDeletePassword) {
			etPassword.setText("");
			ivDeletePassword.setVisibility(View.GONE);
		} else if (v == viewGuestLogin) {
			close();
		} else if (v == tvCustomer) {
			// 客服按钮不做处理
		} else if (v == weChatLogin) {
			// Third-party sign-in first needs the base class's registered-info check; this dialog
			// is dismissed before the auth flow starts.
			if (super.checkRegisteredInfo()) {
				dismiss();
				WechatUtils.startAuth();
			}
		} else if (v == douyinLogin) {
			if (super.checkRegisteredInfo()) {
				dismiss();

				DouyinUtils.startAuth();
			}
		} else {
			LogUtil.i(TAG, "handleAction default");
		}
	}

	/**
	 * Does nothing with no saved accounts. The first tap builds the adapter, ListView and popup;
	 * later taps toggle it. Because closePopWindow sets pop to null, a tap after a focus change
	 * builds a new PopupWindow around the same ListView and adapter.
	 */
	private void clickLoginMore() {
		if (mLoginInfoList == null || mLoginInfoList.size() < 1)
			return;
		if (pop == null) {
			if (mAdapter == null) {
				mAdapter = new LoginHistoryAdapter();
				mListView = new ListView(getActivity());
				mListView.setAdapter(mAdapter);
			}
			// Width is the account layout's measured width at tap time, so the popup lines up with
			// it.
			pop = new PopupWindow(mListView, mLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.showAsDropDown(mLayout);
			isShow = true;
		} else {
			if (isShow) {
				pop.dismiss();
				isShow = false;
			} else if (!isShow) {
				pop.showAsDropDown(mLayout);
				isShow = true;
			}
		}

	}

	/**
	 * Account must be 6 to 20 characters and password at least 6; "abc12" fails the account rule,
	 * and "abcdef" with "12345" fails the password rule. The agreement box is checked only when
	 * cbAgreement is set.
	 */
	public boolean checkLoginInputText(String username, String pwd) {
		int minUsernameLength = 6;
		if (username == null || username.length() < minUsernameLength || username.length() > 20) {
			ToastUtils.toastShow(getContext(), String
					.format(getString("yj_grAcount_check"), minUsernameLength, 20));
			return false;
		}
		if (pwd == null || pwd.length() < 6) {
			ToastUtils.toastShow(getContext(), String.format(getString("yj_password_null"), 6));
			return false;
		}
		if (cbAgreement != null && !cbAgreement.isChecked()) {
			ToastUtils.toastShow(getContext(), "请阅读并同意用户协议");
			return false;
		}
		return true;
	}

	/**
	 * Null is ignored so existing text stays; the value is stored for onCreateView and applied at
	 * once if the field exists.
	 */
	public void setAccountText(String acountText) {
		if (acountText == null)
			return;
		this.mAccountText = acountText;
		if (etAccount != null)
			etAccount.setText(acountText);

	}

	public void setPasswordText(String passwordText) {
		if (passwordText == null)
			return;
		this.mPasswordText = passwordText;
		if (etPassword != null)
			etPassword.setText(passwordText);

	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
		if (cbAutoLogin != null)
			cbAutoLogin.setChecked(isAuto);
	}

	/**
	 * Only clears the in-flight flag so the login button works again.
	 */
	public void hideProgress() {
		isLogining = false;
	}

	@Override
	public void dismiss() {
		closePopWindow();
		isLogining = false;

		super.dismiss();

	}

	/**
	 * Acts only when isShow is true; a popup closed by a history row tap, with pop still kept, is
	 * left for clickLoginMore to show again.
	 */
	private void closePopWindow() {
		if (isShow) {
			if (pop != null) {
				pop.dismiss();
				pop = null;
				isShow = false;
			}
		}
	}

	@Override
	public void close() {
		super.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs exitLogin, then the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitLogin();
		}
		return super.onKeyDown(keyCode, event);
	}

	private static final String KEY_SNAP_SCREEN = "snapScreen";
	/**
	 * 是否已尝试截图保存账号密码
	 */
	private boolean isSnapShot = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isSnapShot) {
			if (mLoginInfoList == null || mLoginInfoList.size() == 0) {
				isSnapShot = true;
				if (!TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(etPassword.getText())) {
					if (Utils.isHasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
								ScreenUtils.saveBitmap(getActivity(), ScreenUtils.snapShotDialog(getActivity(), instance));
								ToastUtils.toastShow(getActivity(), "系统将自动为你保存你的帐号和密码到相册里，请注意查看");
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void notifyDataChanged(int viewAction, Object object) {
		if (!isDialogUsable()) {
			return;
		}
		if (!isValidLoginUser(object)) {
			isLogining = false;
			return;
		}
		onRegisterSuccess(object, etAccount.getText().toString(), etPassword.getText().toString());
	}

}
