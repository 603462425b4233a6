/*
 * Shows a payment web page in a dialog and, when the dialog closes, starts polling the order and
 * reports result code -152, or reports -150 when the page cannot load. The Builder hands over the
 * order bean, and setPayBean records at that moment which user and login session the order belongs
 * to. onSaveInstanceState and onCreate carry those three values across recreation. getContentView
 * loads the bean's pay URL directly, and later main-frame navigations come back through the
 * loadUrl override, which adds a Referer header. The load-failure paths, onDestroyView and
 * onDismiss share suppressDismissCallback, so a close after a failure or recreation neither polls
 * nor reports.
 */
package com.fenmevel.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.present.UserCenterPresent;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * @brief 充值Dialog
 */
public class YLPayDialogFragment extends YLWebViewDialogFragment implements View.OnClickListener {
    private String payUrl;
    private PayBean payBean;
    /**
     * Set once -150 has been reported, or when the activity is recreated, so the dismissal that
     * follows neither starts polling nor reports -152 as well.
     */
    private boolean suppressDismissCallback;
    /**
     * Uid of the user logged in when setPayBean ran, or null if none. It is handed to the polling
     * task, and a null or empty value makes isSamePaySession fail, so the dismissal then reports
     * nothing.
     */
    private String requestUid;
    /**
     * Login session version taken together with requestUid; YLManager.isLoginSessionValid decides
     * whether it still counts when the dialog closes.
     */
    private long requestLoginSessionVersion;

    public YLPayDialogFragment() {
        setCancelable(true);
        setDialogCancelable(false);
    }

    @Override
    protected int getThemeStyle() {
        return loadStyle("yj_paydialog_nofloating");
    }

    public void setUrl(String url) {
        this.payUrl = url;
    }
    /**
     * Must be called while the paying user is logged in, because it fixes the uid and session
     * version that onDismiss compares against later.
     */
    public void setPayBean(PayBean payBean) {
        this.payBean = payBean;
        UserBean userBean = YLManager.getInstance().getUserBean();
        this.requestUid = userBean == null ? null : userBean.getUid();
        this.requestLoginSessionVersion = YLManager.getInstance().getLoginSessionVersion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (e.g. a configuration change): the order being paid comes back
        // from the saved state, so the page shows again instead of failing to load.
        if (savedInstanceState != null) {
            // If the saved state lacks a key, getSerializable and getString give null and getLong
            // gives 0, so isSamePaySession then fails and the close is not reported.
            payBean = (PayBean) savedInstanceState.getSerializable("payBean");
            requestUid = savedInstanceState.getString("requestUid");
            requestLoginSessionVersion = savedInstanceState.getLong("requestLoginSessionVersion");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bean goes into the bundle as a Serializable, so every field PayBean holds must
        // serialize for recreation to succeed.
        outState.putSerializable("payBean", payBean);
        outState.putString("requestUid", requestUid);
        outState.putLong("requestLoginSessionVersion", requestLoginSessionVersion);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Android requires requestWindowFeature before the dialog's content is set, and a
            // DialogFragment sets that content only after this method returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(loadLayout("yl_pay_fragment"), container);
        ProgressBar pb = (ProgressBar) view.findViewById(loadId("gr_web_load_progress"));
        View errorView = view.findViewById(loadId("gr_game_error_layout"));
        WebView webView = (WebView) view.findViewById(loadId("yl_pay_webview"));

        ImageView return_bt = (ImageView) view.findViewById(loadId("gr_title_bar_button_left"));
        ImageView close_bt = (ImageView) view.findViewById(loadId("gr_title_bar_button_right"));
        close_bt.setVisibility(View.VISIBLE);
        return_bt.setOnClickListener(this);
        close_bt.setOnClickListener(this);
        TextView title = (TextView)view.findViewById(loadId("gr_title_bar_title"));
        title.setText("充值");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Installs the base clients, so every later main-frame link is routed back to this class's
        // loadUrl override.
        initWebView(errorView, webView, pb, true);
        // Example: a null bean or an empty pay URL sets the flag, reports -150 and dismisses.
        // onDismiss then returns early, so there is no polling and no -152.
        if (payBean != null && !TextUtils.isEmpty(payBean.getQzfUrl())) {
            // This first load goes straight to the WebView with no Referer header. Only later
            // main-frame navigations pass through loadUrl(WebView, String) below.
            webView.loadUrl(payBean.getQzfUrl());
        } else {
            suppressDismissCallback = true;
            YLManager.getInstance().notifyPayResult(-150);
            // Unlike dismiss(), dismissAllowingStateLoss does not throw when the fragment's state
            // has already been saved.
            dismissAllowingStateLoss();
        }
        return view;
    }

    //支付结果查询，通过定时任务手动查询
    private void seletePayResult() {
        if ((payBean != null) && !TextUtils.isEmpty(payBean.getOut_trade_no())) {
            Timer mTimer = new Timer();
            PayTimerTask payTimerTask = new PayTimerTask(mTimer, payBean.getOut_trade_no(), requestUid);
            if (payTimerTask.isActive()) {
                mTimer.schedule(payTimerTask, 0, 10000);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Both title-bar buttons only dismiss; any report happens in onDismiss.
        if (v.getId() == loadId("gr_title_bar_button_left") || v.getId() == loadId("gr_title_bar_button_right")) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Recreated with its activity: the dialog closes with the old view while the payment goes
        // on, so that dismissal neither polls nor reports -152.
        suppressDismissCallback |= getActivity().isChangingConfigurations();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Skips polling and reporting when loading already failed, the activity is being recreated,
        // or the login changed since the order was set.
        if (suppressDismissCallback || !isSamePaySession()) {
            return;
        }

        // Polling starts first, then the user's voucher list is refreshed, then -152 is reported
        // to the game.
        seletePayResult();
        new UserCenterPresent(Utils.getContext()).userVoucherList();
        YLManager.getInstance().notifyPayResult(-152);
    }

    /**
     * True only when the captured uid is non-empty, a user is logged in with that same uid, and
     * the captured session version is still valid. Example: user A opens the order and logs out,
     * then user B logs in, so the uids differ and the result is false.
     */
    private boolean isSamePaySession() {
        UserBean currentUser = YLManager.getInstance().getUserBean();
        return !TextUtils.isEmpty(requestUid)
                && currentUser != null
                && TextUtils.equals(requestUid, currentUser.getUid())
                && YLManager.getInstance().isLoginSessionValid(requestLoginSessionVersion);
    }

    /*
    * 加载支付页时附带Referer头
    * */
    @Override
    public void loadUrl(WebView webView,String payUrl){
        // Every main-frame navigation arrives here from the base WebViewClient. Nothing loads unless
        // the bean and its pay URL are present, even when payUrl itself is set.
        Activity mActivity = getActivity();
        if (!YLManager.getInstance().isActivityAlive(mActivity))
            return;
        // Nothing is loaded without a bean and its pay URL, even if payUrl itself is set.
        if ((payBean == null) || (webView == null) || TextUtils.isEmpty(payBean.getQzfUrl()) || TextUtils.isEmpty(payUrl)) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // The bean's own referer wins. Otherwise the top-level domain taken from the pay URL is
        // sent.
        if (!TextUtils.isEmpty(payBean.getReferer())) {
            headers.put("Referer", payBean.getReferer());
        } else {
            headers.put("Referer", StringUtils.extractTopLevelDomain(payBean.getQzfUrl()));
        }
        LogUtil.d("Referer:" + StringUtils.extractTopLevelDomain(payBean.getQzfUrl()));
        try {
            webView.loadUrl(payUrl, headers);
        } catch (Throwable tx) {
            tx.printStackTrace();
            // Any failure, Error included, reports -150 and sets the flag, so closing the
            // still-open dialog afterwards reports nothing more.
            suppressDismissCallback = true;
            YLManager.getInstance().notifyPayResult(-150);
        }
    }


    /**
     * Creates the fragment at once. setPayBean on the builder also saves the order number in
     * shared preferences under the current user's uid, but only when that number is non-empty.
     */
    public static class Builder {
        private final YLPayDialogFragment ylPayDialogFragment;
        public Builder() {
            ylPayDialogFragment = new YLPayDialogFragment();
        }
        public Builder setUrl(String url) {
            ylPayDialogFragment.setUrl(url);
            return this;
        }
        public Builder setPayBean(PayBean payBean) {
            ylPayDialogFragment.setPayBean(payBean);
            if (payBean != null && !TextUtils.isEmpty(payBean.getOut_trade_no())) {
                UserBean currentUser = YLManager.getInstance().getUserBean();
                YLSharePreferences.savePayOrder(Utils.getContext(), currentUser == null ? null : currentUser.getUid(), payBean.getOut_trade_no());
            }
            return this;
        }
        public YLPayDialogFragment build() {
            return ylPayDialogFragment;
        }
    }


}
