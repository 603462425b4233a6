/*
 * Shows a full-screen dialog whose web view loads a customer-service URL. The URL is built from
 * SDK metadata, the current user, optional role data and device details, each added as an encoded
 * query parameter. When the page signals close, the dialog opens the user center, clears
 * YLManager's reference to it and cancels itself. File-chooser requests from the page pass through
 * OpenFileChromeClient into openFileInput, which stores the page's callback and starts a picker on
 * the host Activity. A Dialog gets no activity results itself, so the picker's answer arrives only
 * if the host passes it to onActivityResult; each stored callback is answered at most once and
 * then cleared.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.listener.ICloseListener;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.ScreenUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.view.weidgets.CustomWebView;

public class YJCustomDialog extends Dialog {

    private Context mContext;
    /**
     * onActivityResult ignores every result whose request code differs from this one.
     */
    protected static final int REQUEST_CODE_FILE_PICKER = 50000;
    /**
     * Pending callback from the single-file openFileChooser path; it receives one Uri, or null
     * when nothing was chosen.
     */
    protected ValueCallback<Uri> mFileUploadCallbackFirst = null;
    /**
     * Pending callback from onShowFileChooser; it receives an array of Uris, or null when nothing
     * was chosen.
     */
    protected ValueCallback<Uri[]> mFileUploadCallbackSecond = null;

    public YJCustomDialog(Context context) {
        super(context, ResLoader.get(context).style("yl_customdialog_style"));
        this.setCancelable(true);
        // getAliveActivity can return an Activity only when this context is one.
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so its root layout params are not applied; the
        // window size set below takes their place.
        View dialog = inflater.inflate(getContentLayoutId(), null);
        this.setContentView(dialog);
        if (getWindow() != null) {
            // The dialog window fills the screen in both directions.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Runs after setContentView so that subclasses overriding setupView can look up views in
        // the inflated layout.
        setupView(dialog);
    }

    protected int getContentLayoutId() {
        return ResLoader.get(mContext).layout("yl_view_custom_dialog");
    }

    protected void setupView(View view) {
        CustomWebView customWebView = view.findViewById(ResLoader.get(getContext()).id("gr_custom_view"));
        customWebView.setICloseListener(new ICloseListener() {
            @Override
            public void close() {
                // Checked before posting so that nothing is queued on a dead Activity.
                final Activity activity = getAliveActivity();
                if (activity == null) {
                    return;
                }
                // 调用打开个人中心
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the Activity may finish between posting and
                        // running.
                        if (getAliveActivity() == null) {
                            return;
                        }
                        YLManager.getInstance().openUsercenter();
                        // The manager's reference is cleared before cancel(), which also answers
                        // any pending file callback with null.
                        YLManager.getInstance().mYjCustomDialog = null;
                        try {
                            cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        //设置WebChromeClient 处理文件选择
        customWebView.setWebChromeClient(new OpenFileChromeClient());
        //加载拼接好的url
        String url = getCsturl();
        // With an empty URL or no live Activity, nothing is loaded and the web view stays blank.
        if (!TextUtils.isEmpty(url) && getAliveActivity() != null) {
            customWebView.loadUrl(url);
        }    }


    /**
     * 拼接客户中心URL参数
     */
    private String getCsturl() {
        // Returns "" when no base URL is set. Otherwise the base gets a "?" if it has none, or an
        // "&" if it already holds a query, and then each key=value pair is appended.
        UserBean user = YLManager.getInstance().getUserBean();
        String url = YLManager.getInstance().getCstUrl();
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        ensureQueryStart(builder);

        appendQueryParam(builder, "gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));
        appendQueryParam(builder, "pkgid", Utils.getMeteData(SDKConfig.YL_PKG_ID));
        appendQueryParam(builder, "pkgbnd", Utils.getContext().getPackageName());
        // Without a logged-in user, uid is sent as an empty value.
        appendQueryParam(builder, "uid", user != null ? user.getUid() : "");
        // The os parameter is always sent as 0.
        appendQueryParam(builder, "os", 0);
        // The role and server parameters are sent only when extra user data has been set.
        if (YLManager.getInstance().getYLUserExtraData() != null) {
            YLUserExtraData data = YLManager.getInstance().getYLUserExtraData();
            appendQueryParam(builder, "roleId", data.getRoleID());
            appendQueryParam(builder, "roleName", data.getRoleName());
            appendQueryParam(builder, "roleLevel", data.getRoleLevel());
            appendQueryParam(builder, "roleCreateTime", data.getRoleCreateTime());
            appendQueryParam(builder, "serverId", data.getServerID());
            appendQueryParam(builder, "serverName", data.getServerName());
            appendQueryParam(builder, "sex", data.getGender());
        }
        appendQueryParam(builder, "brand", Build.BRAND);
        appendQueryParam(builder, "model", Build.MODEL);
        appendQueryParam(builder, "sdkInt", SDKConfig.sdk_version);
        appendQueryParam(builder, "release", Build.VERSION.RELEASE);
        // Width and height are joined with ':', which Uri.encode escapes, so 1080 by 1920 is sent
        // as 1080%3A1920.
        appendQueryParam(builder, "screenResolution", ScreenUtils.getScreenWidth(getContext()) + ":" + ScreenUtils.getScreenHeight(getContext()));
        LogUtil.d("Csturl: " + builder.toString());
        return builder.toString();
    }


    /**
     * Leaves an empty builder, or one already ending in '?' or '&', unchanged, so no empty
     * separator is added.
     */
    private void ensureQueryStart(StringBuilder url) {
        if (url == null || url.length() == 0) {
            return;
        }
        char last = url.charAt(url.length() - 1);
        if (last == '?' || last == '&') {
            return;
        }
        url.append(url.indexOf("?") >= 0 ? "&" : "?");
    }

    /**
     * Adds '&' unless the text already ends in '?' or '&'; an empty builder therefore gets a
     * leading '&'. A null value becomes an empty string, and both key and value are
     * percent-encoded.
     */
    private void appendQueryParam(StringBuilder url, String key, Object value) {
        if (url == null || TextUtils.isEmpty(key)) {
            return;
        }
        char last = url.length() == 0 ? 0 : url.charAt(url.length() - 1);
        if (last != '?' && last != '&') {
            url.append("&");
        }
        String strValue = value == null ? "" : String.valueOf(value);
        url.append(Uri.encode(key)).append("=").append(Uri.encode(strValue));
    }

    protected void openFileInput(final ValueCallback<Uri> fileUploadCallbackFirst, final ValueCallback<Uri[]> fileUploadCallbackSecond, boolean allowMultiple) {
        // Set when no picker could be started; the finally block then answers the stored callbacks
        // with null so the page is not left waiting.
        boolean canceled = false;
        try {
            // A request still pending is answered with null before the new callback replaces it.
            if (mFileUploadCallbackFirst != null) {
                mFileUploadCallbackFirst.onReceiveValue(null);
            }
            mFileUploadCallbackFirst = fileUploadCallbackFirst;
            if (mFileUploadCallbackSecond != null) {
                mFileUploadCallbackSecond.onReceiveValue(null);
            }
            mFileUploadCallbackSecond = fileUploadCallbackSecond;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple selection is requested only on API 18 and above.
            if (allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // The wildcard type together with EXTRA_MIME_TYPES limits the picker to images and
            // video.
            i.setType("*/*");
            i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            Activity activity = getAliveActivity();
            if (activity == null) {
                canceled = true;
                return;
            }
            activity.startActivityForResult(i, REQUEST_CODE_FILE_PICKER);
        } catch (Exception e) {
            canceled = true;
            e.printStackTrace();
        } finally {
            if (canceled) {
                notifyFileChooseCancelled();
            }
        }
    }

    /**
     * Only REQUEST_CODE_FILE_PICKER is handled. When both callbacks are set, the single-Uri one
     * takes precedence.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE_FILE_PICKER) {
            return;
        }
        try {
            Uri[] uris = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    if (mFileUploadCallbackFirst != null) {
                        notifyFirstFileChooseResult(intent.getData());
                    } else if (mFileUploadCallbackSecond != null) {
                        try {
                            // A single pick comes back as the data URI. A multiple pick on API 16+
                            // comes back as ClipData, with one Uri per item.
                            String dataString = intent.getDataString();
                            if (dataString != null) {
                                uris = new Uri[]{Uri.parse(intent.getDataString())};
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && intent.getClipData() != null) {
                                    int numSelectedFiles = intent.getClipData().getItemCount();
                                    uris = new Uri[numSelectedFiles];
                                    for (int i = 0; i < numSelectedFiles; i++) {
                                        uris[i] = intent.getClipData().getItemAt(i).getUri();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called even when uris stays null, so the callback is always answered and
                        // cleared.
                        notifySecondFileChooseResult(uris);
                    }
                } else {
                    // A successful result with no intent is treated as a cancel.
                    notifyFileChooseCancelled();
                }
            } else {
                if (mFileUploadCallbackFirst != null) {
                    notifyFirstFileChooseResult(null);
                } else if (mFileUploadCallbackSecond != null) {
                    notifySecondFileChooseResult(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pending file callbacks are answered with null before the dialog goes away, so the page does
     * not wait on a chooser that can no longer answer.
     */
    @Override
    public void dismiss() {
        notifyFileChooseCancelled();
        super.dismiss();
    }

    @Override
    public void cancel() {
        notifyFileChooseCancelled();
        super.cancel();
    }

    private class OpenFileChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            openFileInput(uploadFile, null, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Below Lollipop, false is returned, so this client does not handle the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // With no params, the callback is answered with null, and true is returned so the
                // request counts as handled.
                if (fileChooserParams == null) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                    return true;
                }
                // Multiple selection is requested only when the page asks for MODE_OPEN_MULTIPLE.
                openFileInput(null, filePathCallback, fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Returns null when the context is not an Activity or when YLManager reports that Activity as
     * no longer alive.
     */
    private Activity getAliveActivity() {
        if (!(mContext instanceof Activity)) {
            return null;
        }
        Activity activity = (Activity) mContext;
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            return null;
        }
        return activity;
    }

    private void notifyFileChooseCancelled() {
        if (mFileUploadCallbackFirst != null) {
            notifyFirstFileChooseResult(null);
        }
        if (mFileUploadCallbackSecond != null) {
            notifySecondFileChooseResult(null);
        }
    }

    /**
     * The field is cleared before the callback is invoked, so a repeated or re-entrant call cannot
     * deliver twice. An exception thrown by the page's callback is caught and printed.
     */
    private void notifyFirstFileChooseResult(Uri data) {
        ValueCallback<Uri> callback = mFileUploadCallbackFirst;
        mFileUploadCallbackFirst = null;
        if (callback == null) {
            return;
        }
        try {
            callback.onReceiveValue(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifySecondFileChooseResult(Uri[] data) {
        ValueCallback<Uri[]> callback = mFileUploadCallbackSecond;
        mFileUploadCallbackSecond = null;
        if (callback == null) {
            return;
        }
        try {
            callback.onReceiveValue(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
