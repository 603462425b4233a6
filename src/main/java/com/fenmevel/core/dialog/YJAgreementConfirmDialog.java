/*
 * Shows a non-cancelable confirmation dialog on the agreement layout: one button ends the whole
 * app process and the other only dismisses the dialog. It fills hooks of YJBaseDialog for the
 * layout id, view setup and layout params, sizing the dialog from the current activity's screen.
 * Showing is skipped when YLManager reports that activity as not alive.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;

public class YJAgreementConfirmDialog extends YJBaseDialog implements View.OnClickListener {

    private Button cancelBtn;
    private Button notCancelBtn;

    public YJAgreementConfirmDialog(Context context) {
        super(context, ResLoader.get(context).style("yj_common_dialog"));
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_confirm_layout");
    }

    @Override
    protected void setupView(View contentView) {
        // Back presses and outside touches cannot close it, so one of the two buttons must be
        // pressed.
        setCancelable(false);
        cancelBtn = contentView.findViewById(loadId("yj_agreement_cancel"));
        notCancelBtn = contentView.findViewById(loadId("yj_agreement_not_cancel"));

        cancelBtn.setOnClickListener(this);
        notCancelBtn.setOnClickListener(this);
    }

    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        RelativeLayout.LayoutParams lp;

        // ✅ 使用 YLManager 获取 Activity 并检查有效性
        Activity activity = getActivity();
        // When the activity is not alive, this falls back to full width with wrapped height
        // without touching its window manager.
        if (!YLManager.getInstance().isActivityAlive(activity)) {
            // 返回默认布局参数
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            return lp;
        }

        WindowManager windowManager = activity.getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();

        // The width follows the shorter side: a 2400×1080 landscape screen gives 972 (90% of the
        // height), and a 1080×2400 portrait screen gives 918 (85% of the width).
        if (width > height) {
            lp = new RelativeLayout.LayoutParams((int) (height * 0.9f),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            lp = new RelativeLayout.LayoutParams((int) (width * 0.85f),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        return lp;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            try {
                // Kills this process; System.exit follows in case killProcess returns, and any
                // exception is only logged.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == notCancelBtn) {
            dismiss();
        }
    }

    @Override
    public void show() {
        // ✅ 使用 YLManager 检查 Activity 有效性
        if (!YLManager.getInstance().isActivityAlive(getActivity())) {
            return;
        }
        // Any exception from the base show is caught and logged, so it does not propagate to the
        // caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
