/*
 * Shows a cancelable prompt with a checkbox and a confirm area. Confirming with the box checked
 * turns isPrompt off, after which show on this same instance does nothing. FloatView keeps one
 * instance, so the choice lasts as long as that ball.
 */
package com.plugin.sdk.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.plugin.sdk.base.BaseDialog;
import com.plugin.sdk.utils.MappingDerUtil;

/**
 * @Describe 摇一摇口令弹窗
 */
public class ShakeItDialog extends BaseDialog implements View.OnClickListener {
    //是否提醒
    private boolean isPrompt = true;
    private LinearLayout llShakeItConfirm;
    private CheckBox cbShakeIt;
    private Context context;

    public ShakeItDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 初始化控件
     */
    private void bindView() {
        cbShakeIt = this.findViewById(MappingDerUtil.getResource(context,
                "id", "cb_shake_it"));
        llShakeItConfirm = this.findViewById(MappingDerUtil.getResource(context,
                "id", "ll_shake_it_confirm"));

        if (llShakeItConfirm != null) {
            llShakeItConfirm.setOnClickListener(this);
        }
    }

    /**
     * Every tap on the confirm area copies the checkbox state into isPrompt and closes the dialog;
     * if no checkbox is found, the prompt stays on. Cancelling with back leaves isPrompt
     * unchanged.
     */
    @Override
    public void onClick(View view) {
        if (cbShakeIt != null) {
            if (cbShakeIt.isChecked()) {
                isPrompt = false;
            } else {
                isPrompt = true;
            }
        } else {
            isPrompt = true;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MappingDerUtil.getResource(context, "layout", "xj_shake_it_layout"));
        setCancelable(true);
        bindView();
    }

    @Override
    public void show() {
        if (isPrompt) {
            super.show();
        }
    }
}
