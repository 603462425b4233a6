/*
 * Callback told that a dialog was dismissed, with the id of the button involved.
 */
package com.fenmevel.core.listener;

import android.content.DialogInterface;

public interface IDismissListener {

    void onDismiss(DialogInterface dialog, int buttonId);
}
