/*
 * Asks the system for one runtime permission named by the launching intent and reports the outcome
 * through PermissionUtil.requestPermissionCallBack, with 1 for granted and 0 otherwise, then
 * closes itself. onCreate reads the "permission" and "message" extras, onStart issues the request
 * with code 100101, and onRequestPermissionsResult turns the first grant result into the callback
 * value.
 */
package com.plugin.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.plugin.sdk.utils.PermissionUtil;

public class PermissionsActivity extends Activity {

    private String permission;
    private String message;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        Intent intent = getIntent();
        if (intent != null) {
            permission = intent.getStringExtra("permission");
            message = intent.getStringExtra("message");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the code used in onStart are handled; any other code leaves the
        // activity open.
        if (requestCode == 100101) {
            // onStart requests exactly one permission, so only the first result matters; a null or
            // empty array counts as denied.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestPermissionCallBack(1);
            } else {
                PermissionUtil.requestPermissionCallBack(0);
            }
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A missing or empty extra ends the flow at once with 0.
        if (TextUtils.isEmpty(permission)) {
            PermissionUtil.requestPermissionCallBack(0);
            finish();
            return;
        }
        try {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 100101);
        } catch (Exception e) {
            e.printStackTrace();
            // If the request call throws, the caller still gets a denied result instead of waiting
            // forever.
            PermissionUtil.requestPermissionCallBack(0);
            finish();
        }
    }
}
