/*
 * Shows the service agreement page in a full-screen dialog. setUrl puts the address into the
 * fragment arguments, and getContentView reads it back after any recreation. With no address it
 * shows only the error view; otherwise it configures the WebView through its own initWebView and
 * loads the page while the activity is alive. The installed clients open downloads in another app
 * through ACTION_VIEW. They cancel SSL errors and swap in the error view, which also shows on
 * other load errors. They toggle the progress bar as the page loads. Every callback first checks
 * that the host activity is alive.
 */
package com.fenmevel.core.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.utils.LogUtil;

/**
 * @brief 注册协议Dialog
 */
public class YLRegisterAgreementDialogFragment extends YLBaseFragment {
    private static String TAG = "YJRegisterAgreementDialogFragment";
    /**
     * Key of the agreement URL in the arguments bundle; setUrl writes it and getContentView reads
     * it.
     */
    private static final String ARGUMENT_URL = "YJRegisterAgreementDialogFragment.url";
    private String url;

    @Override
    protected int getThemeStyle() {
        return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    }

    /**
     * Replaces any earlier arguments with a new bundle. Call it before the fragment is shown,
     * since setArguments cannot be used once the fragment's state is saved.
     */
    public void setUrl(String url) {
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_URL, url);
        setArguments(arguments);
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        Bundle arguments = getArguments();
        // Missing arguments give a null url, which the empty check below turns into the error
        // view.
        this.url = arguments == null ? null : arguments.getString(ARGUMENT_URL);

        View view = inflater.inflate(loadLayout("yl_register_agreement"), container);
        ProgressBar pb = (ProgressBar) view.findViewById(loadId("gr_web_load_progress"));
        View errorView = view.findViewById(loadId("gr_game_error_layout"));
        WebView webView = (WebView) view.findViewById(loadId("gr_webview_register_agreement"));

        ImageView return_bt = (ImageView) view.findViewById(loadId("gr_title_bar_button_left"));
        ImageView close_bt = (ImageView) view.findViewById(loadId("gr_title_bar_button_right"));
        TextView title = (TextView) view.findViewById(loadId("gr_title_bar_title"));

        return_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        title.setText("服务协议");

        // The error view keeps its layout text here. initWebView is not called, so the WebView
        // gets no clients and loads nothing.
        if (url == null || url.length() == 0) {
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            return view;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // initWebView hides the error view again and makes the WebView visible before the page
        // loads.
        initWebView(errorView, webView, pb, true);
        if (isFragmentActivityAlive()) {
            webView.loadUrl(url);
        }
        return view;
    }



    @SuppressLint("NewApi")
    public void initWebView(View errorView, final WebView webView, final ProgressBar progressBar, final boolean setWindowTitle) {
        // Runs before the null check on webView, so errorView must not be null.
        errorView.setVisibility(View.GONE);
        if (webView == null) {
            return;
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVisibility(View.VISIBLE);
        // Uses the ordinary cache rules for this page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (!isFragmentActivityAlive()) {
                    return;
                }
                // A null download URL is ignored. Otherwise the address is opened with
                // ACTION_VIEW, and a failure to start an activity is only printed.
                if (url == null) {
                    return;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    webView.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Returns true, which cancels the navigation, when the activity is gone or an argument
            // is null. Otherwise it loads the URL in this same WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isFragmentActivityAlive()) {
                    return true;
                }
                if (view == null || url == null) {
                    return true;
                }
                LogUtil.i(TAG, "shouldOverrideUrlLoading: url->" + url);
                try {
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // The handler is cancelled before the liveness check, so the load stops even
                    // if no error can be shown.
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
                    // Once an error is shown, tapping the error view calls close().
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            close();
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
                if (progressBar == null)
                    return;
                // Example: progress 42 shows the bar. Progress 100 hides it, and so would a
                // negative value.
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
     * Delegates to YLManager.isActivityAlive for the fragment's current activity. The callbacks
     * above use it so they stop touching views once the host is gone.
     */
    private boolean isFragmentActivityAlive() {
        Activity activity = getActivity();
        return YLManager.getInstance().isActivityAlive(activity);
    }
}
