/*
 * Receives the result of a Douyin open-platform authorization. onCreate makes the window
 * fullscreen, creates a DouYinOpenApi from the factory and passes it the launching intent, which
 * reports back through this class as the event handler. Only a successful authorization response
 * goes further: its authCode is handed to DouyinUtils.handleAuthSuccess.
 */
package com.lanretor.hh.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.fenmevel.core.utils.DouyinUtils;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // The SDK reads the intent and calls onErrorIntent, onReq or onResp on this activity,
        // depending on what the intent carries.
        douYinOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        finish();
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 2 为授权响应
        if(baseResp.getType()== 2){
            // The cast relies on the type check above, and authCode is read only for this type.
            Authorization.Response response = (Authorization.Response)baseResp;
            if(baseResp.isSuccess())
            {
                // finish only schedules the close, so the code is still handed on within this
                // call.
                this.finish();
                DouyinUtils.handleAuthSuccess(response.authCode);
            }
        }
    }
}
