/*
 * Shows a PackageDetailBean.Notice as a centered dialog with a title, HTML content with clickable
 * blue links, a confirm button and a tip checkbox. setNotice, called directly or through Builder,
 * must run before show. Without a notice, or without a live activity, show skips the dialog and
 * calls onConfirm at once, and setupView dismisses when the notice is missing. Confirming
 * dismisses the dialog, calls onConfirm and, when the notice's nologin value is 1, exits the
 * process. The checkbox records today's date, or a fixed value, through
 * YLSharePreferences.setNoticeTip.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公告面板
 */
public class BZNoticeDialog extends YJBaseDialog {

    private InputMethodManager imm;

    protected Context context;

    private TextView titleTextView;

    /**
     * The caller's cancel listener; onDialogCancelListener forwards to it with the dialog's
     * content view.
     */
    private OnCancelListener onCancelListener;

    private RelativeLayout dialogView;

    private OnConfirmListener onConfirmListener;

    private PackageDetailBean.Notice notice;

    private  View rootView;

    /**
     * Read only through isAutoDismiss; while true, a confirm click dismisses the dialog before
     * notifying the listener.
     */
    private boolean autoDismiss = true;

    private int clsBtn = 1;

    private AnimationDrawable loadingAnim;

    private WindowManager.LayoutParams lp;

    protected Button confirm;

    private TextView contentTextView;

    private View loading;

    private CheckBox tip;

    /**
     * The order is dismiss, then the confirm callback, then the exit check, so the callback runs
     * before System.exit ends the process for a notice whose nologin value is 1.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isAutoDismiss()) {
                dismiss();
            }

            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }

            //如果设置了禁止登陆，点击确定关闭时，退出
            if (notice != null && notice.getNologin() == 1)
                System.exit(0);

        }
    };

    /**
     * Registered as the real dialog cancel listener in setupView. It passes the first child of
     * dialogView, or null when there is none, to the caller's OnCancelListener.
     */
    private DialogInterface.OnCancelListener onDialogCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialogView.getChildCount() > 0 ? dialogView
                        .getChildAt(0) : null);
            }
        }
    };

    public BZNoticeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("bz_notice_dialog");
    }

    @Override
    protected int getTitleId() {
        return loadId("yj_dialog_title");
    }

    @Override
    protected void setupView(View contentView) {

        // Without a notice there is nothing to render, so the dialog closes before any view
        // lookup.
        if (notice == null) {
            dismiss();
            return;
        }

        rootView = contentView;

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // setCancelable(false) runs after setCanceledOnTouchOutside(true), so the dialog is left
        // not cancelable.
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        // 内容控件
        dialogView = (RelativeLayout) findViewById(loadId("yj_dialog_view"));

        titleTextView = (TextView) findViewById(loadId("yj_dialog_title"));
        titleTextView.setText(notice.getTitle());
        contentTextView = (TextView)findViewById(loadId("yj_dialog_content_text"));
        // Null content is treated as empty. Newlines become <br> tags because Html.fromHtml
        // collapses plain newlines into spaces; for example "a\nb" renders on two lines.
        String noticeContent = notice.getContent() == null?"":notice.getContent();
        String customerHint = noticeContent
                .replaceAll("\n", "<br>");
        Spanned spanned = Html.fromHtml(customerHint);
        SpannableStringBuilder ssb = getSpannableStringBuilder(spanned);
        contentTextView.setText(ssb);
        contentTextView.setVisibility(View.VISIBLE);
        // LinkMovementMethod makes the URLSpans rebuilt by getSpannableStringBuilder respond to
        // taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());//设置超链接可以使用

        confirm = (Button) findViewById(loadId("yj_dialog_sure"));
        confirm.setOnClickListener(confirmListener);

        tip = (CheckBox)findViewById(loadId("bz_notice_tip"));
        // Checking the box stores today's date as yyyy_MM_dd through setNoticeTip; unchecking
        // overwrites it with a fixed value, so only the last change is kept.
        tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy_MM_dd");
                    String eightTime=sdf.format(new Date());
                    YLSharePreferences.setNoticeTip(Utils.getContext(),eightTime);
                }else{
                    YLSharePreferences.setNoticeTip(Utils.getContext(),"1980_1_1");
                }
            }
        });

        //禁止登陆时隐藏提示勾选框
        if(notice != null && notice.getNologin() == 1){
            tip = (CheckBox)findViewById(loadId("bz_notice_tip"));
            tip.setVisibility(View.GONE);
        }

        // Installs the forwarding cancel listener only after the views exist, so dialogView is
        // assigned by the time a cancel reaches it.
        super.setOnCancelListener(onDialogCancelListener);

    }

    /**
     * Copies the text, strips every span (bold, italics and any other HTML styling) and re-adds
     * only the links. Each URLSpan is recreated at its original start and end, together with a
     * blue ForegroundColorSpan. Input that is not Spannable is copied unchanged.
     */
    private SpannableStringBuilder getSpannableStringBuilder(CharSequence inputText){

        SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);
        if(inputText instanceof Spannable){

            int len= inputText.length();

            Spannable spans = (Spannable)inputText;

            //取出原文中的链接
            URLSpan[] urls = spans.getSpans(0, len, URLSpan.class);
            //清除span
            ssb.clearSpans();

            for(URLSpan url : urls){

                ssb.setSpan(new URLSpan(url.getURL()), spans.getSpanStart(url), spans.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //链接文字设为蓝色
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
                ssb.setSpan(foregroundColorSpan,spans.getSpanStart(url),spans.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        }

        return ssb;

    }

    @Override
    public void show() {

        // When the host activity is gone or no notice is set, the dialog is never shown and
        // onConfirm runs at once so the caller's flow continues. A failing super.show() falls back
        // to onConfirm the same way.
        if (!YLManager.getInstance().isActivityAlive(getActivity()) || notice == null ) {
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



    /**
     * Returns the first child of dialogView, or the content text view when dialogView is empty. It
     * needs setupView to have run, since dialogView is assigned there.
     */
    public View getDialogView() {
        return dialogView.getChildCount() > 0 ? dialogView.getChildAt(0)
                : contentTextView;
    }

    /**
     * Has an effect only after setupView has assigned contentTextView.
     */
    public void setTextColor(int color) {
        if (contentTextView != null) {
            contentTextView.setTextColor(color);
        }
    }

    public void setClsBtn(int clsBtn) {
        this.clsBtn = clsBtn;
    }

    public void setNotice(PackageDetailBean.Notice notice) {
        this.notice = notice;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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

        // Landscape uses a square of 90% of the height, so 1920x1080 gives 972x972. Portrait uses
        // 85% of the width and 60% of the height, so 1080x1920 gives 918x1152.
        if (width > height) {
            int side = (int) (height * 0.9f);
            return new RelativeLayout.LayoutParams(side, side);
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) (width * 0.85f),
                    (int) (height * 0.6));
            return lp;
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void dismiss() {

        // Hides the soft keyboard from the focused view while the window still exists; with no
        // focused view this step is skipped.
        imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }

        super.dismiss();
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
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

        private BZNoticeDialog bzNoticeDialog;

        public Builder(Context context) {
            bzNoticeDialog = new BZNoticeDialog(context);
        }


        public Builder setNotice(PackageDetailBean.Notice notice){
            this.bzNoticeDialog.setNotice(notice);
            return  this;
        }


        public Builder setOnConfirmListener(OnConfirmListener onConfirmListener) {
            this.bzNoticeDialog.setOnConfirmListener(onConfirmListener);
            return this;
        }

        public BZNoticeDialog build() {
            return this.bzNoticeDialog;
        }
    }

}
