/*
 * Shows a cancelable dialog whose single text view displays the message passed to show.
 */
package com.plugin.sdk.customize;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.plugin.sdk.base.BaseDialog;
import com.plugin.sdk.utils.MappingDerUtil;

/**
 * @Describe 提示弹框
 */
public class PopupDialog extends BaseDialog {
    private TextView tvPopupText;
    private Context context;

    public PopupDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void bindView() {
        tvPopupText = this.findViewById(MappingDerUtil.getResource(context,
                "id", "tv_popup_text"));
    }

    private void init(String text) {
        if (tvPopupText != null) {
            tvPopupText.setText(text == null ? "" : text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MappingDerUtil.getResource(context, "layout", "xj_popup_layout"));
        setCancelable(true);
        bindView();
    }

    /**
     * The text is set after super.show because tvPopupText is bound in onCreate, which runs on the
     * first show; a null text shows as empty.
     */
    public void show(String text) {
        super.show();
        init(text);
    }
}
