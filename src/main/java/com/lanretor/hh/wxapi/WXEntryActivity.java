/*
 * Receives results from the WeChat open SDK in a short-lived fullscreen activity. onCreate creates
 * an IWXAPI for WechatUtils.APP_ID and passes it the launching intent, and the SDK then reports
 * through onReq and onResp on this handler. onResp shows a toast chosen by errCode and, for auth
 * responses, forwards the code to WechatUtils.sendCodeToServer. The activity finishes itself after
 * handling the intent and again at the end of onResp.
 */
package com.lanretor.hh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenmevel.core.R;
import com.fenmevel.core.utils.WechatUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the returned intent's string form and MIME type as a short toast.
        Toast.makeText(this,data.toString()+", type="+data.getType(), Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The cutout field and SHORT_EDGES mode exist from API 28, so older devices skip this
        // block. With it, content may extend into the notch on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 适配刘海屏
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        api = WXAPIFactory.createWXAPI(this, WechatUtils.APP_ID, false);

        // Any exception from intent handling is printed and swallowed, so finish below is still
        // reached.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("onReq", "type="+baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each known errCode picks its own string resource, and any other code falls to
        // errcode_unknown. The response type is appended to every message, so an auth denial shows
        // the deny text followed by its type.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this,getString(R.string.errcode_deny)+", type="+baseResp.getType(), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this,getString(R.string.errcode_unsupported)+", type="+baseResp.getType(), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this,getString(R.string.errcode_cancel)+", type="+baseResp.getType(), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this,getString(R.string.errcode_success)+", type="+baseResp.getType(), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this,getString(R.string.errcode_unknown)+", type="+baseResp.getType(), Toast.LENGTH_SHORT).show();
                break;
        }
        // An auth response is cast to SendAuth.Resp; its code is passed on after the toast,
        // whatever errCode was.
        if(baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            WechatUtils.sendCodeToServer(((SendAuth.Resp) baseResp).code);
        }
        finish();
    }
}
