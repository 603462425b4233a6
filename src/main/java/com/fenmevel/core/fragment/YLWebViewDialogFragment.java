/*
 * Base of the web-page dialogs. Downloads go to another app through ACTION_VIEW. Alipay and WeChat
 * scheme links are sent out as intents, after a hint when the matching client is not detected.
 * Sub-frame links stay in their frame, and main-frame links are passed to loadUrl. SSL and load
 * errors replace the WebView with the error view, and tapping that view dismisses the dialog.
 * Progress updates toggle the progress bar and re-register the crash reporter's JavaScript
 * monitor. Subclasses supply getContentView and may override loadUrl and getThemeStyle, as the pay
 * dialog does.
 */
package com.fenmevel.core.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.utils.CrashReportUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

/**
 * Base for web-page dialogs. initWebView wires the clients, and every main-frame navigation goes
 * through the overridable loadUrl(WebView, String).
 */
public abstract class YLWebViewDialogFragment extends YLBaseFragment {
    private static String TAG = "YLWebViewDialogFragment";

    @SuppressLint("NewApi")
    public void initWebView(View errorView, final WebView webView, final ProgressBar progressBar, final boolean setWindowTitle) {
        // Runs before the null check on webView, so callers must pass a non-null error view.
        errorView.setVisibility(View.GONE);
        if (webView == null) {
            return;
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVisibility(View.VISIBLE);
        // Every load skips the cache and goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!isFragmentActivityAlive()) {
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                // Parsing and starting the activity share one try, so a device with no app for the
                // URL only logs the exception.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    webView.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true here cancels the navigation. All early exits below use it.
                if (!isFragmentActivityAlive()) {
                    return true;
                }

                if (view == null || request == null || request.getUrl() == null) {
                    return true;
                }

                String url = request.getUrl().toString();
                if(TextUtils.isEmpty(url)){
                    return true;
                }

                LogUtil.i(TAG, "shouldOverrideUrlLoading: url->" + url);
                try {
                    if(url.startsWith("alipays") && !Utils.isAlipayClientAvailable(Utils.getContext())){
                        showAlert("若您未安装支付宝，请安装支付宝后再支付\n若您已安装支付宝，请在应用设置中开启应用列表权限，再进行操作\n遇到充值问题，请联系客服");
                    }
                    if(url.startsWith("weixin") && !Utils.isWeChatClientAvailable(Utils.getContext())){
                        showAlert("若您未安装微信，请安装微信后再支付\n若您已安装微信，请在应用设置中开启应用列表权限，再进行操作\n遇到充值问题，请联系客服");
                    }
                    // The WebView cannot load these app schemes itself, so the intent goes to the
                    // system and true stops the WebView.
                    if(url.startsWith("alipays") || url.startsWith ("weixin")){
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }

                // A frame's navigation stays in its frame. The main frame's ordinary links load
                // through loadUrl, where subclasses can add headers.
                if (!request.isForMainFrame()) {
                    return false;
                }
                // Returns true because loadUrl performs the load itself. If an override declines
                // to load, as the pay dialog does without a bean, the click simply does nothing.
                loadUrl(view, url);
                return true;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is cancelled rather than continued whenever a certificate error occurs,
                // before any other check.
                if (handler != null) {
                    handler.cancel();
                }
                if (!isFragmentActivityAlive()) {
                    return;
                }
                if (errorView != null && webView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    TextView errorDes = (TextView) errorView.findViewById(loadId("gr_error_desc"));
                    if (errorDes != null) {
                        errorDes.setText("SSL certificate error");
                    }
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!isFragmentActivityAlive()) {
                    return;
                }
                if (errorView != null && webView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    TextView errorDes = (TextView) errorView.findViewById(loadId("gr_error_desc"));
                    if (errorDes != null) {
                        errorDes.setText(description);
                    }
                    // Tapping the error view dismisses the dialog, which for the pay dialog runs
                    // its onDismiss reporting.
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                if (!isFragmentActivityAlive()) {
                    return;
                }
                if (webView == null || progressBar == null)
                    return;

                // Called on every progress update of the page, not only once per load.
                CrashReportUtils.setJavascriptMonitor(webView);
                if (newProgress >= 0 && newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }
        });
    }


    /**
     * Default for every main-frame navigation: a plain load with no extra headers. It is skipped
     * when the activity is gone or the URL is empty, and an exception from loadUrl is only
     * printed.
     */
    public void loadUrl(WebView webView,String url){
        if (!isFragmentActivityAlive()) {
            return;
        }

        if ((webView == null) || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a light-themed notice with a single button that only closes it, and touching outside
     * also closes it. Nothing happens when the activity is not alive, and a failure while showing
     * is only printed.
     */
    private void showAlert(String msg) {

        Activity mActivity = getActivity();
        if (!YLManager.getInstance().isActivityAlive(mActivity)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
            }
        });

        try {
            AlertDialog alertDialog = builder.show();
            if(alertDialog != null)
                alertDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFragmentActivityAlive() {
        Activity activity = getActivity();
        return YLManager.getInstance().isActivityAlive(activity);
    }

    @Override
    protected int getThemeStyle() {
        return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    }
}
