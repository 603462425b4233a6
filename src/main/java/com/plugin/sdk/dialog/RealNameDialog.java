/*
 * Shows a dialog with two text fields for a real name and an ID number, fills them through
 * setData, and takes its layout, title and view ids by passing names to loadLayout, loadString and
 * loadId. Pressing the left header button calls openUsercenter on YLManager and then closes the
 * dialog.
 */
package com.plugin.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.YJBaseDialog;

public class RealNameDialog extends YJBaseDialog implements View.OnClickListener {

    private TextView tvRealName;
    private TextView tvRealIdCard;
    private View btnBack;

    public RealNameDialog(Context context) {
        super(context);
        // Not cancelable, so the back key and outside touches leave it open, and the left button
        // is the way out shown here.
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("xj_view_real_name_layout");
    }

    @Override
    protected void setupView(View view) {
        setTitleText(loadString("yj_fcm_title"));

        tvRealName = view.findViewById(loadId("tv_real_name"));
        tvRealIdCard = view.findViewById(loadId("tv_real_idCard"));

        // If the layout has no view with this id, no listener is set and onClick never sees a back
        // press.
        btnBack = view.findViewById(getLeftButtonId());
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
    }

    /**
     * Needs setupView to have bound both TextViews first.
     */
    public void setData(String realName, String idCard) {
        tvRealName.setText(realName);
        tvRealIdCard.setText(idCard);
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            YLManager.getInstance().openUsercenter();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
