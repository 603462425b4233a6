/*
 * Connects a Cocos2d-x game to the YLAPI platform SDK for login, logout, payment, role reporting,
 * ads and exit. Public methods forward requests to YLAPI on the UI thread. Results come back
 * through the SDKCallBack built in initSdk and the ADCallback built in initAd, which report to the
 * script by evaluating GameUtil calls through Cocos2dxJavascriptJavaBridge on the GL thread. Login
 * depends on init: until onInitResult reports success, login only records a pending request. Role
 * data from nativeRoleEvent is cached in fields for nativePay, and the activity lifecycle
 * callbacks are forwarded to YLAPI after super.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.YLToken;
import com.fenmevel.core.YLUserExtraData;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;

import java.util.HashMap;

public abstract class GameActivity extends Cocos2dxActivity {

    private static final String TAG = GameActivity.class.getSimpleName();
    /**
     * Set in onCreate and used inside anonymous callbacks and runnables, where this would refer to
     * the inner object.
     */
    private GameActivity thisActivity = null;

    /**
     * Event codes for nativeRoleEvent. Codes 0, 1, 2, 5 and LOGIN_AT_2ND_DAY are submitted to
     * YLAPI, while 3 and 4 only refresh the cached role fields.
     */
    private int EVENT_CREATE_ROLE = 0;
    private int EVENT_ENTER_GAME = 1;
    private int EVENT_LEVEL_CHANGED = 2;
    private int EVENT_NAME_CHANGED = 3;
    private int EVENT_GUIDE_END = 4;
    private int EVENT_SELECT_SERVER = 5;
    private int LOGIN_AT_2ND_DAY = 1000;
    private String mUid = "";
    private String mSessionId = "";
    private static String MESSAGE = "客户端收到回调：";
    /**
     * Tracks window focus from onWindowFocusChanged, and the back key triggers an SDK exit only
     * while it is true.
     */
    private boolean mFocused = false;
    /**
     * Cached role snapshot, overwritten by each nativeRoleEvent and read by nativePay. A payment
     * made before any role event sends these initial values.
     */
    private String mServerId = "0";
    private String mRoleId = "";
    private int mRoleLevel = 0;
    private String mServerName = "";
    private String mRoleName = "0";
    private int mRoleVip = 0;
    private long mPower = 0;
    private String mGameVersion = "1.0.0";
    private String mAccName = "";
    private String mGuildName = "";
    private int mChargeRmb = 0;
    private int mGold = 0;
    private int mCreateTime = 0;
    private int mLastLevel = 0;

    /**
     * Gives whole seconds since the epoch, truncated to int; for example, 5999 ms gives 5.
     */
    private int getUnixTimeStamp() {
        return (int)(System.currentTimeMillis() / 1000);
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String s) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a\'b becomes a\\\'b. A null input yields the text null, which
        // callers then wrap in quotes.
        if (s == null)
            return "null";
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    protected void onLoginSuccess() {
        // Script evaluation runs on the GL thread. The three arguments come from the last
        // successful onLoginResult and are escaped so that a quote in them cannot end the JS
        // string.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("GameUtil.xyLoginSuccess('" + escapeJs(mUserId)+"','"+escapeJs(mUserName)+"','"+escapeJs(mSign)+"')");
            }
        });
    }

    protected void onLoginFailed() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("GameUtil.sdkLoginFailed()");
            }
        });
    }

    /**
     * mInited becomes true only when the SDK reports init success. mWaitLogin records a login
     * requested before that, so onInitResult can replay it.
     */
    private boolean mInited = false;
    private boolean mAdReady = false;
    private int mLastAd = 0;
    private boolean mWaitLogin = false;

    /**
     * Login state: an empty mUserId means no user is logged in. It is reset to empty by a failed
     * token check, by logout and by account deletion.
     */
    private String mUserId = "";
    private String mUserName = "";
    private String mSign = "";

    /**
     * Stays null until initAd runs after a successful init, so ad requests need init to have
     * finished.
     */
    private ADCallback adCallback = null;


    public void exitGame(){
        // Holo light confirmation dialog. The positive button finishes the activity without going
        // through YLAPI exit, and the negative one only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("是否确定退出游戏？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                thisActivity.finish();
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            }

        }).create();
        builder.show();

    }

    public void switchAccount(){
        // YLAPI account calls are made on the UI thread, as with the other SDK requests here.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YLAPI.getInstance().switchAccount(thisActivity);
            }
        });
    }

    public void login(){
        Log.d(TAG, "login:mInited = " + mInited+",mWaitLogin:"+mWaitLogin);
        // Before init succeeds the request is only remembered, and onInitResult calls login again.
        // For example, calling login and then getting init success leads to one SDK login prompt.
        if(!mInited){
            mWaitLogin = true;
            return;
        }
        mWaitLogin = false;
        // With no stored user the SDK login UI is opened. Otherwise the cached credentials are
        // replayed to the script with no SDK call.
        if(mUserId.equals("")){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    YLAPI.getInstance().login(thisActivity);
                }
            });
        }else{
            onLoginSuccess();
        }
    }

    public void logout(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YLAPI.getInstance().logout(thisActivity);
            }
        });
    }

    protected void showProtocal(){
    }

    public void removeLaunchImage() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键只在抬起时处理，并且不再向下传递
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressedLogic();
            }
            // Both the down and the up event of the back key are consumed here, so super never
            // receives them and onBackPressedLogic runs once per press.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Every result is passed on to YLAPI after the framework has handled it.
        YLAPI.getInstance().onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void onBackPressed() {
        // Unlike the key path, this goes straight to the SDK exit without the focus check.
        sdkExit();
    }

    public void onBackPressedLogic(){
        if(mFocused)
            thisActivity.sdkExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YLAPI.getInstance().onConfigurationChanged(this,newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initSdk, because its callbacks and the runnables use thisActivity.
        thisActivity = this;
        // The SDK is initialized before YLAPI.onCreate is told about the activity.
        initSdk();
        YLAPI.getInstance().onCreate(this);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        YLAPI.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YLAPI.getInstance().onNewIntent(this,intent);
    }

    @Override
    protected void onPause(){
        super.onPause();
        YLAPI.getInstance().onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YLAPI.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        YLAPI.getInstance().onRestart(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        YLAPI.getInstance().onResume(this);
    }

    @Override
    protected void onStart(){
        super.onStart();
        YLAPI.getInstance().onStart(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        YLAPI.getInstance().onStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mFocused = hasFocus;
    }

    public void entryPlatform(){

    }

    public void recordAccname(String name){
        // Stores the account name and also passes it to Cocos2dxHelper.sdkSetUserId.
        mAccName = name;
        Cocos2dxHelper.sdkSetUserId(name);
    }

    public void changeAccount() {
        Log.d(TAG,"changeAccount:");
        this.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    public void updateRolePower(long power) {
        mPower = power;
    }

    public void recordGameVersion(String version){
        mGameVersion = version;
    }

    public void sdkExit() {
        // YLAPI handles the exit. When it calls onExit, the activity finishes and the process
        // ends.
        YLAPI.getInstance().exit(thisActivity);
    }


    public String getGameVersion(){
        return mGameVersion;
    }

    /**
     * 用户协议
     */
    public String nativeProtocol(){
        return YLAPI.getInstance().getProtocol();
    }

    /**
     * 隐私政策
     */
    public String nativePrivacy(){
        return YLAPI.getInstance().getPrivacy();
    }

    protected void initAd(){
        // Maps ad outcomes to GameUtil.zkAdReward: reward arrival sends 0, while close, skip and
        // error each send 4. Show, bar click and completion send nothing.
        adCallback = new ADCallback() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onAdClose() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("GameUtil.zkAdReward(4)");
                    }
                });
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("GameUtil.zkAdReward(4)");
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("GameUtil.zkAdReward(4)");
                    }
                });
            }

            @Override
            public void onRewardArrived() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("GameUtil.zkAdReward(0)");
                    }
                });
            }

            @Override
            public void onVideoLoaded() {
                // Once the video is loaded it is shown with the same callback, so the later show,
                // reward and close events also reach this object.
                YLAPI.getInstance().showRewardVideoAd(thisActivity, null, adCallback, new ADDataCallBack() {
                });
            }
        };
    }

    /****广告相关******/
    public void nativeAdShow(int type){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request uses a new default ADParams, and the loaded video is shown from
                // onVideoLoaded.
                ADParams adParams = new ADParams();
                YLAPI.getInstance().loadAdWithType(adParams,adCallback,null);
            }
        });
    }

    public void nativeOpenLink(String url){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void nativeSwitchServer(String serverID ,String serverName,int roleID,int roleName){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });

    }

    public void nativeCancleAccount(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels through YLAPI only. Unlike nativeDeleteAccount, it leaves mUserId and
                // the script unchanged.
                YLAPI.getInstance().cancleAccount(thisActivity);
            }
        });
    }

    public void nativeDeleteAccount() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The account is cancelled on the UI thread. Then mUserId is cleared and the
                // script is restarted with code 6 on the GL thread, as after a logout, so the next
                // login asks the SDK again.
                YLAPI.getInstance().cancleAccount(thisActivity);
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserId = "";
                        Cocos2dxJavascriptJavaBridge.evalString("GameUtil.restartGame(6)");
                    }
                });
            }
        });
    }

    public void nativeFbCommunity(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void nativeTextDetect(String text){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void nativeSetEvent(HashMap<String,String> json){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void nativeUserCenter(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }



    public void nativeShowReview(){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void nateiveNotifyLogin(String user,String sign){
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void nativeRoleEvent(int type,String serverid,String roleId,int level,String serverName,String roleName,
                                String guild,int vipLevel,int timeRecharge,int totalRecharge,int createTime){
        // All fields are cached before the type filter, so even event types that are not forwarded
        // refresh the snapshot used by nativePay.
        mServerId = serverid;
        mRoleId = roleId;
        mRoleLevel = level;
        mServerName = serverName;
        mRoleName = roleName;
        mGuildName = guild;
        mRoleVip = vipLevel;
        mChargeRmb = timeRecharge;
        mGold = totalRecharge;
        mCreateTime = createTime;
        try {
            if (type == EVENT_CREATE_ROLE
                    || type == EVENT_ENTER_GAME
                    || type == EVENT_LEVEL_CHANGED
                    || type == EVENT_SELECT_SERVER
                    || type == LOGIN_AT_2ND_DAY) {
                YLUserExtraData data = new YLUserExtraData();
                int dataType = 0;
                // Maps game event codes to SDK data types: 5 to 1, 0 to 2, 1 to 3 and 2 to 4,
                // while LOGIN_AT_2ND_DAY keeps 1000.
                if (type == EVENT_SELECT_SERVER) {
                    dataType = 1;
                } else if (type == EVENT_CREATE_ROLE) {
                    dataType = 2;
                } else if (type == EVENT_ENTER_GAME) {
                    dataType = 3;
                } else if (type == EVENT_LEVEL_CHANGED) {
                    dataType = 4;
                } else if (type == LOGIN_AT_2ND_DAY) {
                    dataType = LOGIN_AT_2ND_DAY;
                }
                // Selecting a server sends only the server id and name, with role fields blanked
                // and no money or guild.
                if (type == EVENT_SELECT_SERVER) {
                    data.setRoleID("");
                    data.setRoleName("");
                    data.setRoleLevel(0);
                    data.setRoleCreateTime(0);
                    data.setServerID(serverid);
                    data.setServerName(serverName);
                } else {
                    data.setRoleID(roleId);
                    data.setRoleName(roleName);
                    data.setRoleLevel(level);
                    data.setRoleCreateTime(mCreateTime);
                    data.setServerID(serverid);
                    data.setServerName(serverName);
                    // totalRecharge is sent as the money string; for example, 300 becomes "300".
                    data.setMoneyNum(""+mGold);
                    data.setGuildName(guild);
                }
                // Every type admitted above gets a nonzero dataType, so this check holds for all
                // of them.
                if (dataType > 0) {
                    data.setDataType(dataType);
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable captures data and submits it on the UI thread.
                            // Exceptions thrown while building it are swallowed by the catch
                            // below.
                            YLAPI.getInstance().submitExtendData(thisActivity, data);
                        }
                    });
                }
            }
        }catch (Exception e){

        }

    }
    /**
     * Builds the payment from the arguments plus the cached role snapshot. orderID travels as the
     * attach field, and name serves as both product name and description.
     */
    public void nativePay(String productID,String name,int price,String orderID,String cburl){
        Log.d(TAG,"payForProductID:"+productID+" name:"+name+" orderID:"+orderID);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                YLPayParams payParams = new YLPayParams();
                payParams.setMoney(price);
                payParams.setCburl(cburl);
                payParams.setAttach(orderID);
                payParams.setSid(mServerId);
                payParams.setServername(mServerName);
                payParams.setRoleid( mRoleId);
                payParams.setRolename(mRoleName);
                payParams.setProductid(productID);
                payParams.setProductdesc(name);
                payParams.setProductname(name);
                payParams.setVip(""+mRoleVip);
                payParams.setRoleLevel(mRoleLevel);
                YLAPI.getInstance().pay(thisActivity,payParams);
            }
        });
    }


    protected void initSdk(){
       // Results for init, login, logout, payment and exit all arrive through this one callback
       // object.
       YLAPI.getInstance().initSDK(this, new YLAPI.SDKCallBack() {
           @Override
           public void onInitResult(int resultCode) {
               // A failed init leaves mInited false, so later login calls keep being deferred.
               if(resultCode == 0){
                   Log.i(TAG,"init success");
                   //初始化成功
                   mInited = true;
                   // Replays a login requested before init, then builds the ad callback.
                   if(mWaitLogin)
                       login();
                   initAd();
               }else{
                   //初始化失败
                   Log.i(TAG,"init fail");
               }
           }

           @Override
           public void onLoginResult(YLToken tokenInfo) {
               //Token验证回调
               Log.i(TAG,"get token result," + " tokenInfo : " + tokenInfo);
               // A zero code stores the user id, name and sign for onLoginSuccess and for later
               // login calls.
               if(tokenInfo.getCode() == 0){
                   mUserId = tokenInfo.getUserID();
                   mUserName = tokenInfo.getUsername();
                   mSign = tokenInfo.getSign();
                   onLoginSuccess();
               }else{
                   //token验证失败
                   Log.i(TAG,"get Token fail");
                   // Clears any pending and stored login, so the next login call opens the SDK
                   // login again.
                   mWaitLogin = false;
                   mUserId = "";
                   onLoginFailed();
               }
           }

           @Override
           public void onLogoutResult(int resultCode) {
               Log.i(TAG,"logout success");
               // For result codes 0 or 10 the user is cleared and the script is restarted with
               // code 6 on the GL thread. Other codes change nothing.
               if(resultCode==0 || resultCode==10){
                   runOnGLThread(new Runnable() {
                       @Override
                       public void run() {
                           mUserId = "";
                           Cocos2dxJavascriptJavaBridge.evalString("GameUtil.restartGame(6)");
                       }
                   });
               }
           }

           @Override
           public void onPayResult(int resultCode) {
               // Payment results are only logged, and nothing is reported to the script.
               if(resultCode==-153){
                   Log.i(TAG,"支付成功");
               }else if(resultCode==-150){
                   Log.i(TAG,"支付失败");
               }
           }

           @Override
           public void onExit() {
                thisActivity.finish();
               // finish is followed by System.exit(0), which ends the whole process rather than
               // only this activity.
               System.exit(0);
           }
       });
    }

}
