/*
 * Its only constructor requires a theme resource and passes it straight to Dialog, so every
 * subclass picks its theme.
 */
package com.plugin.sdk.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the plugin layer's dialogs; subclasses set their layout in onCreate.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
