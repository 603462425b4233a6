/*
 * A WebView that is set up for a single-column, JavaScript-enabled page, loads without cache, and
 * exposes a bridge object named "Native" to page scripts. Through the bridge, a script can read
 * one JSON string of game, package, user, role and device fields. It can also ask to close, which
 * is forwarded to whatever ICloseListener the host has set through setICloseListener.
 */
package com.fenmevel.core.view.weidgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.listener.ICloseListener;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebView extends WebView {

    private final Context mContext;

    public CustomWebView(Context context) {
        // The shorter constructors delegate down to the three-argument one with the platform's
        // default webViewStyle, so the bridge and settings are applied once, whichever constructor
        // inflates the view.
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The bridge is registered in the constructor, before any page can load, so scripts can
        // see window.Native from the first page; from API 17, only methods annotated
        // @JavascriptInterface are callable.
        addJavascriptInterface(new JsInterface(), "Native");
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initSettings();
    }

    private void initSettings() {
        //屏幕自适应
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        //支持js
        getSettings().setJavaScriptEnabled(true);
        //支持本地存储
        getSettings().setDomStorageEnabled(true);
        //支持数据库
        getSettings().setDatabaseEnabled(true);
        // Clearing the cache, including disk files, and then setting LOAD_NO_CACHE makes each load
        // fetch fresh content instead of reusing stored responses.
        clearCache(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //隐藏缩放按钮
        getSettings().setBuiltInZoomControls(false);

        getSettings().setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages may still be loaded from file URLs, but on API 16 and up those pages cannot
            // read other files or reach other origins; the guard is needed because these setters
            // first appear in that API level.
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        getSettings().setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources; the setter
            // exists from API 21, hence the check.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * This is an inner class rather than a static one so the bridge methods can read the outer
     * view's listener field.
     */
    class JsInterface {

        @JavascriptInterface
        public void closeCstsev() {
            // The listener is read at call time, so the host may set it after the page has loaded;
            // with no listener, the call does nothing.
            if (listener != null) {
                listener.close();
            }
        }

        @JavascriptInterface
        public String deviceInfo() {
            // Missing user or role data is written as empty strings, so the page always sees the
            // same key set, and screenResolution is always empty; if a put throws JSONException,
            // the fields filled so far are still returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));
                jsonObject.put("pkgbnd", Utils.getContext().getPackageName());
                final UserBean userBean = YLManager.getInstance().getUserBean();
                jsonObject.put("uid", userBean == null ? "" : userBean.getUid());
                jsonObject.put("os", SDKConfig.os);
                final YLUserExtraData ylUserExtraData = YLManager.getInstance().getYLUserExtraData();
                jsonObject.put("roleId", ylUserExtraData == null ? "" : ylUserExtraData.getRoleID());
                jsonObject.put("roleName", ylUserExtraData == null ? "" : ylUserExtraData.getRoleName());
                jsonObject.put("roleLevel", ylUserExtraData == null ? "" : ylUserExtraData.getRoleLevel());
                jsonObject.put("roleCreateTime", ylUserExtraData == null ? "" : ylUserExtraData.getRoleCreateTime());
                jsonObject.put("serverId", ylUserExtraData == null ? "" : ylUserExtraData.getServerID());
                jsonObject.put("serverName", ylUserExtraData == null ? "" : ylUserExtraData.getServerName());
                jsonObject.put("sex", ylUserExtraData == null ? "" : ylUserExtraData.getGender());
                jsonObject.put("brand", Build.BRAND);
                jsonObject.put("model", Build.MODEL);
                jsonObject.put("sdkInt", SDKConfig.sdk_version);
                jsonObject.put("relese", Build.VERSION.RELEASE);
                jsonObject.put("screenResolution", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
    }

    /**
     * This stays null until setICloseListener is called.
     */
    private ICloseListener listener;

    public void setICloseListener(ICloseListener listener) {
        this.listener = listener;
    }
}
