package com.fenmevel.core.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog with input fields that each have a delete icon and a valid/invalid state. Subclasses
 * check a field in updateView and record the result with updateState.
 */
public abstract class YJBasePasswordDialog extends YJBaseDialog {

    // 输入框 -> 是否合法；没有记录的输入框视为合法（可能在编辑前已预填）
    private final Map<EditText, Boolean> editStates = new HashMap<>();
    private final Map<EditText, ColorStateList> textColors = new HashMap<>();

    public YJBasePasswordDialog(Context context) {
        super(context);
    }

    /**
     * 检查输入框内容，并用 updateState 记录结果
     */
    protected abstract void updateView(EditText editText);

    /**
     * 输入框被清空
     */
    protected abstract void onTextEmpty(EditText editText);

    /**
     * 用 addEditText 关联输入框和删除按钮
     */
    protected abstract void initInputMap();

    /**
     * The delete icon shows while the field has focus and text. Each edit calls updateView, or
     * onTextEmpty when the field becomes empty.
     */
    protected void addEditText(final EditText editText, final ImageView ivDelete) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDeleteIcon(editText, ivDelete);
                if (TextUtils.isEmpty(s)) {
                    onTextEmpty(editText);
                } else {
                    updateView(editText);
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateDeleteIcon(editText, ivDelete);
            }
        });
        updateDeleteIcon(editText, ivDelete);
    }

    private void updateDeleteIcon(EditText editText, ImageView ivDelete) {
        if (ivDelete != null) {
            boolean show = editText.hasFocus() && !TextUtils.isEmpty(editText.getText());
            ivDelete.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Records the state of a field; an invalid field is shown in red.
     */
    protected void updateState(boolean isValid, EditText editText) {
        if (editText == null) {
            return;
        }
        editStates.put(editText, isValid);
        if (!textColors.containsKey(editText)) {
            textColors.put(editText, editText.getTextColors());
        }
        if (isValid) {
            editText.setTextColor(textColors.get(editText));
        } else {
            editText.setTextColor(Color.RED);
        }
    }

    protected boolean getEditState(EditText editText) {
        Boolean state = editStates.get(editText);
        return state == null || state;
    }

    protected String getPasswordShortNumericalTips() {
        return "密码长度为6-18位";
    }

    protected String getEnterPasswordAgainTips() {
        return "请再次输入密码";
    }

    protected String getPasswordNotIdenticalTips() {
        return "两次输入的密码不一致";
    }
}
