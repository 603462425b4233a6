// Stand-in for the Douyin open SDK com.bytedance.sdk.open (not served by any registry), written from DouyinUtils and DouYinEntryActivity:
// no Douyin app exists here, so authorize answers as that app would: it starts <package>.douyinapi.DouYinEntryActivity
// with an auth code made for the request, and handleIntent turns that intent into an Authorization.Response.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

import java.util.UUID;

public class DouYinOpenApi {
    private static final String EXTRA_AUTH_CODE = "douyin_standin.auth_code";
    private static final String EXTRA_STATE = "douyin_standin.state";
    private static final String EXTRA_SCOPE = "douyin_standin.scope";
    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    public boolean authorize(Authorization.Request request) {
        if (clientKey == null) {
            return false;
        }
        Intent answer = new Intent();
        answer.setClassName(activity.getPackageName(), activity.getPackageName() + ".douyinapi.DouYinEntryActivity");
        answer.putExtra(EXTRA_AUTH_CODE, "dy_" + UUID.randomUUID().toString().replace("-", ""));
        answer.putExtra(EXTRA_STATE, request.state);
        answer.putExtra(EXTRA_SCOPE, request.scope);
        activity.startActivity(answer);
        return true;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        if (intent == null || intent.getStringExtra(EXTRA_AUTH_CODE) == null) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = 0;
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        response.grantedPermissions = intent.getStringExtra(EXTRA_SCOPE);
        handler.onResp(response);
        return true;
    }
}
