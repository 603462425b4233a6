/*
 * Shows a first-run consent dialog that the user cannot cancel, with two tappable links in its
 * text and two buttons. setupView builds the linked text and wires both buttons to onClick. It
 * also asks the SDK connector for the agreement URLs; these arrive later through a callback and
 * fill the two public URL fields that the link handlers read. Declining opens a confirmation
 * dialog, while agreeing notifies an optional SDK through reflection, stores the agreement flag,
 * prepares the privacy-dependent runtime and closes the dialog. The dialog's size is derived from
 * the screen orientation.
 */
package com.fenmevel.core.dialog;

import android.app.Application;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLGameApplication;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.fragment.YLRegisterAgreementDialogFragment;
import com.fenmevel.core.model.ProtocolBean;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.lang.reflect.Method;

public class YJFirstAgreementDialog extends YJBaseDialog implements View.OnClickListener {

    private String content = "请您审慎阅读《用户协议》和《隐私政策》条款，如您已了解各条款，请点击“同意”开始接受我们提供的服务。";
    private TextView contentTv;
    private Button notAgreeBtn;

    private Button agreeBtn;
    /**
     * Offset of the first linked title in content; the second span is placed from this same base,
     * so editing the text means revisiting start and both span ranges.
     */
    private int start = 6;
    public String protocolUrl;
    public String privacyUrl;

    public YJFirstAgreementDialog(Context context, String msg) {
        super(context, ResLoader.get(context).style("yj_common_dialog"));
    }


    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_layout");
    }

    @Override
    protected void setupView(View view) {
        // Back presses and outside taps cannot close the dialog; the shown code dismisses it only
        // after the agree button.
        setCancelable(false);
        contentTv = view.findViewById(loadId("yj_agreement_content"));
        SpannableString spannableString = new SpannableString(content);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // protocolUrl is still null if the connector callback has not arrived yet, and
                // jumpDetailAgreement then ignores the tap.
                jumpDetailAgreement(protocolUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Each link is drawn in the SDK's dark blue color and without the default
                // underline.
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        };
        // With start 6 this span covers indices 6 through 11 of content, which is the bracketed
        // user-agreement title including its brackets.
        spannableString.setSpan(clickableSpan, start, start + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                jumpDetailAgreement(privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mContext.getResources().getColor(ResLoader.get(mContext).color("yj_customer_blue_dark_color")));
                ds.setUnderlineText(false);
            }
        };

        // Indices 13 through 18, skipping the single connecting character at 12, cover the
        // bracketed privacy-policy title.
        spannableString.setSpan(clickableSpan1, start + 7, start + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTv.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; without it the links are
        // drawn but never fire.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash on a tapped link.
        contentTv.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        notAgreeBtn = view.findViewById(loadId("yj_agreement_not_agree"));
        notAgreeBtn.setOnClickListener(this);
        agreeBtn = view.findViewById(loadId("yj_agreement_agree"));
        agreeBtn.setOnClickListener(this);
        // The URLs load asynchronously; the result is dropped if the activity is gone, and a null
        // response leaves both URLs unset.
        SDKConnectorImpl.getInstance().inited(getActivity(), new RequestCallback<ProtocolBean>() {
            @Override
            public void onRequestFinished(String action, ProtocolBean response) {

                if (!YLManager.getInstance().isActivityAlive(getActivity())) {
                    return;
                }
               if(response != null){
                   protocolUrl = response.getProtocol();
                   privacyUrl = response.getPrivacy();
               }
            }
        });
    }

    /**
     * Opens the agreement page in a fragment, doing nothing when the activity is gone or the URL
     * is null or empty, for example before the connector has answered.
     */
    private void jumpDetailAgreement(String url) {
        if (!YLManager.getInstance().isActivityAlive(getActivity())) {
            return;
        }
        if(url == null || url.length() == 0){
            return;
        }
        YLRegisterAgreementDialogFragment dialogFragment = new YLRegisterAgreementDialogFragment();
        dialogFragment.setUrl(url);
        dialogFragment.show(getActivity());
    }

    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        // Without a live activity to measure, the dialog falls back to full width and content
        // height. Otherwise landscape gets content width and 85% of the height, so a 2400x1080
        // screen yields a height of 918. Portrait gets 85% width and 45% height, so a 1080x2400
        // screen yields 918 by 1080.
        if (!YLManager.getInstance().isActivityAlive(getActivity())) {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        WindowManager windowManager = getActivity().getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        if (width > height) {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (height * 0.85f));
        } else {
            return new RelativeLayout.LayoutParams((int) (width * 0.85f), (int) (height * 0.45f));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == notAgreeBtn) {
            if (!YLManager.getInstance().isActivityAlive(getActivity())) {
                return;
            }
            // Declining does not close this dialog; it only shows a confirmation dialog on top,
            // and any failure to show it is printed and ignored.
            YJAgreementConfirmDialog confirmDialog = new YJAgreementConfirmDialog(mContext);
            try {
                confirmDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == agreeBtn) {
            LogUtil.i("PrivacyFlow", "FirstAgreementDialog agree clicked");
            // The application lookup can yield null; the SDK notice and runtime setup are then
            // skipped, but the agreement flag is still stored.
            Application application = getApplication();
            if (application != null) {
                setPrivacyChecked(application);
            }
            YLSharePreferences.setPrivacyAgreement(mContext, true);
            if (application != null) {
                YLGameApplication.ensurePrivacyRuntimeReady(application);
            }
            LogUtil.i("PrivacyFlow", "FirstAgreementDialog agree flow finished");
            // Dismissal comes last, so the agreement is recorded and the runtime prepared before
            // the dialog goes away.
            dismiss();
        }
    }

    /**
     * Prefers the context held by Utils, then this dialog's application context, and returns null
     * if neither is an Application.
     */
    private Application getApplication() {
        Context appContext = Utils.getContext();
        if (appContext instanceof Application) {
            return (Application) appContext;
        }
        Context dialogAppContext = mContext == null ? null : mContext.getApplicationContext();
        if (dialogAppContext instanceof Application) {
            return (Application) dialogAppContext;
        }
        return null;
    }

    /**
     * Looks up a third-party SDK class and its setPrivacyChecked method by name at runtime, so
     * this code needs no compile-time link to that SDK. When the class or method is absent, or the
     * call throws, the exception is printed and the agree flow carries on.
     */
    public void setPrivacyChecked(Application app) {
        if (app == null) {
            return;
        }
        try {
            Class clazz = Class.forName("com.excelliance.lbsdk.LebianSdk");
            Method method = clazz.getDeclaredMethod("setPrivacyChecked", Application.class);
            method.invoke(clazz,app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
