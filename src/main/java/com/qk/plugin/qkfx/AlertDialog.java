/*
 * A platform alert dialog with fixed title, text and one positive button. The null click listener
 * leaves the button to its default action of closing the dialog.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Notice shown by SetGameRolePlugin when a role was created after the channel stopped role
 * creation. It cannot be cancelled by the back key or a touch outside.
 */
public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Activity activity) {
        super(activity);
        setTitle("温馨提示");
        setMessage("本服已停止创建角色，请前往其他服务器进行游戏。");
        // With both flags off, the positive button is the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The cast picks the setButton overload that takes a listener over the one that takes a
        // Message.
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
    }
}
