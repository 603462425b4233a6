/*
 * Shows the first-run agreement dialog over a window whose background is an asset splash image,
 * then hands off to another activity. onCreate paints the background, gets the presenter from
 * YLAPI for the agreement URL, and shows YJFirstAgreementDialog. Dismissing that dialog finishes
 * this activity and calls jump, which starts the activity named by the launching intent's
 * mainActivityName extra. With no presenter, or when the dialog fails to show, the activity just
 * finishes without jumping.
 */
package com.fenmevel.core.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.base.IPresenter;
import com.fenmevel.core.dialog.YJFirstAgreementDialog;
import com.fenmevel.core.utils.CommonUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 第一次进入时的协议启动页
 */

public class AgreementSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The background is optional: when the asset can't be opened, the window keeps its theme
        // background and the flow continues.
        InputStream inputStream = CommonUtils.getAssetsInputStream(this, "yl_splash_bg.png");
        if (inputStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Drawable background = new BitmapDrawable(getResources(), bitmap);
            getWindow().setBackgroundDrawable(background);
        }

        IPresenter presenter = YLAPI.getInstance().getmPresenter();
        if (presenter == null) {
            // Without a presenter there is no agreement URL, so the activity ends without
            // launching the next one.
            finish();
            return;
        }

        YJFirstAgreementDialog agreementDialog = new YJFirstAgreementDialog(this, presenter.getRegisterAgreementUrl());
        agreementDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal of the dialog leads to the jump, and finish runs first so this
                // activity does not stay under the next one.
                finish();
                jump();
            }
        });
        try {
            agreementDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

            // If show throws, only finish runs: the dismiss listener never fires, so jump is
            // skipped.
            finish();
        }
    }


    /**
     * 跳转到主页面
     */
    private void jump() {
        try {
            Intent intent = new Intent();
            String jumpActivity = getIntent().getStringExtra("mainActivityName");
            LogUtil.d("jumpActivity:" + jumpActivity);
            // A missing or empty extra means there is no target, so nothing is started.
            if (TextUtils.isEmpty(jumpActivity)) {
                return;
            }
            intent.setComponent(new ComponentName(this, jumpActivity));
            // NEW_TASK is needed because the start goes through Utils.getContext(), which may not
            // be an activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(e.getMessage());
        }
    }

}
