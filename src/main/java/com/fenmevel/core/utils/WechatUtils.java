/*
 * Keeps one static IWXAPI client and app id. initWechat sets them up, and startAuth then uses them
 * to send a SendAuth request. sendCodeToServer hands a received string to LoginPresent for the
 * current activity. initWechat must run first, because until then api is null and startAuth does
 * nothing. Each successful init also registers a receiver on the activity that re-registers the
 * app id on the refresh action. On the main thread, it passes the activity's intent to a new
 * WXEntryActivity handler.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanretor.hh.wxapi.WXEntryActivity;

public class WechatUtils {
    private static IWXAPI api;
    /**
     * This field is public and mutable, and each successful initWechat overwrites it.
     */
    public static String APP_ID;
    public static void initWechat(Activity act, String appId) {
        // The method returns early when YLManager reports the activity as not alive or appId is
        // empty. The previous api and APP_ID are then left as they were.
        if (!YLManager.getInstance().isActivityAlive(act) || appId == null || appId.length() == 0) return;
        APP_ID = appId;
        api = WXAPIFactory.createWXAPI(act, APP_ID, false);
        api.registerApp(APP_ID);
        // Both branches register the same receiver for the refresh action. They differ only in
        // passing RECEIVER_NOT_EXPORTED on S and later. The receiver reads the static fields when
        // it fires, so it uses the latest api and id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //API 31 及以上注册广播时指定 Context.RECEIVER_NOT_EXPORTED
            act.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (api == null || APP_ID == null) return;
                    api.registerApp(APP_ID);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 将该 app 注册到微信
            act.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (api == null || APP_ID == null) return;
                    api.registerApp(APP_ID);
                }
            }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }
        // handleIntent is skipped when the method is called off the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            //处理当前 Activity 的 Intent，回调到 WXEntryActivity
            api.handleIntent(act.getIntent(), new WXEntryActivity());
        }
    }

    public static void startAuth() {
        if (api == null) return;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        // The state is the fixed string none, so responses cannot be matched to a particular
        // request.
        req.state = "none";
        try {
            // Send failures are only printed, and the method returns nothing, so callers cannot
            // tell whether a request went out.
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCodeToServer(String data) {
        Activity act = YLManager.getInstance().getActivity();
        // The target is YLManager's current activity, not one supplied by the caller. Nothing is
        // sent if that activity is not alive or data is empty.
        if (!YLManager.getInstance().isActivityAlive(act) || data == null || data.length() == 0) return;
        new LoginPresent(act).wechatLogin(data);
    }
}
