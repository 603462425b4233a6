/*
 * Shows a notice as a web page inside a centered dialog and lets the page control it through a
 * JavaScript bridge named Native. setNotice must supply a notice with a web URL before show;
 * otherwise show skips the dialog and calls onConfirm, and setupView dismisses. The page's script
 * can close the dialog, which calls onConfirm and exits the process for a notice whose nologin
 * value is 1. It can also open a link in an outside browser, or record today's date through
 * YLSharePreferences.setNoticeTip.
 */
package com.fenmevel.core.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公告面板
 */
public class BZNoticeWebDialog extends YJBaseDialog {

    private OnConfirmListener onConfirmListener;

    private PackageDetailBean.Notice notice;

    private WindowManager.LayoutParams lp;

    public BZNoticeWebDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("bz_notice_web_dialog");
    }

    @Override
    protected void setupView(View contentView) {

        // Each failed check here dismisses instead of showing a partial dialog: no notice or URL,
        // no window, or no WebView in the layout.
        if(notice == null || notice.getNotice_weburl() == null){
            dismiss();
            return;
        }

        Window window = getWindow();

        if(window == null){
            dismiss();
            return;
        }

        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setCanceledOnTouchOutside(true);
        setCancelable(false);
        lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        WebView webView = (WebView)findViewById(loadId("bz_notice_web"));

        if(webView == null){
            dismiss();
            return;
        }

        initWebView(webView);

        webView.loadUrl(notice.getNotice_weburl());

    }


    /**
     * JavaScript must be on for the page to reach the Native bridge. The zero background color is
     * transparent, so the dialog's own background shows through, and the software layer type
     * renders the view without hardware acceleration.
     */
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initWebView(WebView mWebView) {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(0); // 设置背景色
        mWebView.requestFocus();
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //添加js交互接口类，并起别名 Native
        mWebView.addJavascriptInterface(new JSObejct(),"Native");

    }

    public class JSObejct {

        @JavascriptInterface
        public void noticeClose(String arg) {
            // Runs close, then onConfirm, then the exit check, so the callback always runs before
            // System.exit for a notice whose nologin value is 1.
            if(mContext instanceof Activity && YLManager.getInstance().isActivityAlive((Activity)mContext)){

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        close();
                        if (onConfirmListener != null) {
                            onConfirmListener.onConfirm();
                        }

                        //如果设置了禁止登陆，点击确定关闭时，退出
                        if (notice != null && notice.getNologin() == 1)
                            System.exit(0);
                    }
                });

            }
        }

        @JavascriptInterface
        public void noticeJump(final String url) {

            if(mContext instanceof Activity && YLManager.getInstance().isActivityAlive((Activity)mContext) && url != null){

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Checked again inside the runnable because the activity can finish
                        // between posting and running.
                        if(mContext instanceof Activity && YLManager.getInstance().isActivityAlive((Activity)mContext)){
                            try{
                                LogUtil.d(url);
                                // Builds an implicit VIEW intent with the browsable category;
                                // clearing the component and selector keeps it from targeting a
                                // specific component. A failed start, such as having no handler,
                                // is only printed.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                mContext.startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                    }
                });

            }

        }

        /**
         * Runs on the bridge thread with no activity check, since it only writes today's date as
         * yyyy_MM_dd through setNoticeTip; the argument is only logged.
         */
        @JavascriptInterface
        public void noticeTodayNoShow(String arg) {
            LogUtil.d("noticeTodayNoShow: "+arg);
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
            String eightTime=sdf.format(new Date());
            YLSharePreferences.setNoticeTip(Utils.getContext(),eightTime);
        }

    }

    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {

        // Without a live activity there is no window manager to measure, so the dialog takes the
        // full width and wraps its content's height.
        if (!YLManager.getInstance().isActivityAlive(getActivity())) {
            return new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        int width, height;
        WindowManager manager = getActivity().getWindowManager();
        width = manager.getDefaultDisplay().getWidth();
        height = manager.getDefaultDisplay().getHeight();

        // Landscape uses 70% of the width and 90% of the height, so 1920x1080 gives 1344x972.
        // Portrait matches the text notice dialog, so 1080x1920 gives 918x1152.
        if (width > height) {
            return new RelativeLayout.LayoutParams(
                    (int) (width * 0.7f),
                    (int) (height * 0.9f));
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) (width * 0.85f),
                    (int) (height * 0.6));
            return lp;
        }

    }


    public void setNotice(PackageDetailBean.Notice notice) {
        this.notice = notice;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void show() {

        // A missing URL also counts as nothing to show, so onConfirm runs directly; a failing
        // super.show() falls back to onConfirm too.
        if (!YLManager.getInstance().isActivityAlive(getActivity()) || notice == null || notice.getNotice_weburl() == null) {
            if(onConfirmListener!=null){
                onConfirmListener.onConfirm();
            }
            return;
        }

        try{
            super.show();
        }catch (Exception e){
            e.printStackTrace();

            if(onConfirmListener!=null){
                onConfirmListener.onConfirm();
            }

        }

    }


    public interface OnCancelListener {
        void onCancel(View view);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Holds one dialog created in the constructor. Each setter changes that instance and build
     * returns it, so repeated build calls give the same dialog.
     */
    public static class Builder {

        private BZNoticeWebDialog bzNoticeWebDialog;

        public Builder(Context context) {
            bzNoticeWebDialog = new BZNoticeWebDialog(context);
        }


        public Builder setNotice(PackageDetailBean.Notice notice){
            this.bzNoticeWebDialog.setNotice(notice);
            return  this;
        }


        public Builder setOnConfirmListener(OnConfirmListener onConfirmListener) {
            this.bzNoticeWebDialog.setOnConfirmListener(onConfirmListener);
            return this;
        }

        public BZNoticeWebDialog build() {
            return this.bzNoticeWebDialog;
        }
    }

}
