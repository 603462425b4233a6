/*
 * Shows a dialog with two text fields for an account and a user id, fills them through setData,
 * and takes its layout, title and view ids by passing names to loadLayout, loadString and loadId.
 * Pressing the left header button calls openUsercenter on YLManager and then closes the dialog.
 */
package com.plugin.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.YJBaseDialog;

public class UserDataDialog extends YJBaseDialog implements View.OnClickListener {

    private TextView tvAccount;
    private TextView tvUserId;
    private View btnBack;

    public UserDataDialog(Context context) {
        super(context);
        // Not cancelable, so the back key and outside touches leave it open, and the left button
        // is the way out shown here.
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("xj_view_user_data");
    }

    @Override
    protected void setupView(View view) {
        setTitleText(loadString("xj_personal_center_user_data"));

        tvAccount = view.findViewById(loadId("xj_tv_account_dialog"));
        tvUserId = view.findViewById(loadId("xj_tv_user_id"));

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
    public void setData(String account, String userId) {
        tvAccount.setText(account);
        tvUserId.setText(userId);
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
