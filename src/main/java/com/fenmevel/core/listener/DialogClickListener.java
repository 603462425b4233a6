/*
 * Callback for a dialog's right button, given the clicked view and the dialog.
 */
package com.fenmevel.core.listener;

import android.app.Dialog;
import android.view.View;

public interface DialogClickListener {

    void onRightButtonClick(View view, Dialog dialog);
}
