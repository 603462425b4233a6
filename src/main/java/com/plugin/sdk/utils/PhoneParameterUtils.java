/*
 * Keeps device, app and configuration values in one eagerly created singleton. init(activity)
 * stores the activity, and on the first call in the process, tracked by a static flag, fills the
 * fields from an asset JSON file, the package manager and a WebView user agent. Most getters
 * return the stored fields, turning null into "" or "0". The CSJ getters read BundleUtils through
 * the stored activity, so init must have run before they are called. As a PermissionCheckCallBack
 * it sends a granted result to obtainIMEI and ignores both refusal outcomes.
 */
package com.plugin.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenmevel.core.utils.Utils;

import org.json.JSONObject;

public class PhoneParameterUtils implements PermissionUtil.PermissionCheckCallBack {

    private String SDK_VERSION = "1.0.3";//sdk版本

    /**
     * getGameVersion returns appVersionName, not this static field.
     */
    public static String gameVersion = "";//游戏版本号

    private String IMEI = "";//IMEI 设备唯一识别码

    private String IMSI = "";//IMSI 手机SIM卡唯一识别码

    private String packageName = "";//包名

    private String appName = "";//App名称

    private String appVersionName = "";//App版本号

    private String userAgent = "";//userAgent

    private String oaid = "";

    private String vaid = "";

    private String aaid = "";

    //SDK游戏Id
    private String gameid = "";

    private String adId = "";

    private String vestId = ""; // 包ID

    /**
     * These default to "0" rather than "", and the planId and txAppId getters also fall back to
     * "0" on null. A missing key in the config file leaves that default in place.
     */
    private String planId = "0"; // 计划Id

    private String statisticsAppId = "0";

    private String statisticsAppName = "0";

    private String statisticsSerialNumber = "0"; // 包编号用于统计

    private String txAppId = "0"; // 腾讯AppId

    private String csjAppId = "0";

    private String csjRewardVideoId = "0";

    /**
     * The flag is static, so it is shared by the whole process. After the first init, later calls
     * only replace the stored activity and do not refresh any values.
     */
    private static boolean isObtain = true;

    private Activity activity;

    private static PhoneParameterUtils phoneParameter = new PhoneParameterUtils();

    public static PhoneParameterUtils getInstance() {
        return phoneParameter;
    }

    public String getAaid() {
        return aaid == null ? "" : aaid;
    }

    public String getAdId() {
        return adId;
    }

    public String getAppName() {
        return appName;
    }

    public String getCsjAppId() {
        // A non-empty value from BundleUtils takes priority, and an empty one falls back to
        // csjAppId from the config file. The value must be non-null, because length() is called on
        // it directly.
        String appId = BundleUtils.getADParamsValue(activity, "CSJ_AD_APPID");
        if(appId.length() <= 0){
            appId = csjAppId;
        }
        return appId;
    }

    public String getCsjRewardVideoId() {
        // Same lookup and fallback as getCsjAppId, using the "CSJ_AD_RVID" key and
        // csjRewardVideoId.
        String csjRvId = BundleUtils.getADParamsValue(activity, "CSJ_AD_RVID");
        if(csjRvId.length() <= 0){
            csjRvId = csjRewardVideoId;
        }
        return csjRvId;
    }

    public String getGameVersion() {
        // versionName from PackageInfo can be null, and unlike most getters this one passes it on
        // unchanged.
        return appVersionName;
    }

    public String getGameid() {
        return gameid == null ? "" : gameid;
    }

    public String getIMEI() {
        return IMEI == null ? "" : IMEI;
    }

    public String getIMSI() {
        return IMSI == null ? "" : IMSI;
    }

    public String getOaid() {
        return oaid == null ? "" : oaid;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public String getPlanId() {
        return planId == null ? "0" : planId;
    }

    public String getSDK_VERSION() {
        return SDK_VERSION;
    }

    public String getStatisticsAppId() {
        return statisticsAppId == null ? "" : statisticsAppId;
    }

    public String getStatisticsAppName() {
        return statisticsAppName == null ? "" : statisticsAppName;
    }

    public String getStatisticsSerialNumber() {
        return statisticsSerialNumber == null ? "" : statisticsSerialNumber;
    }

    public String getTxAppId() {
        return txAppId == null ? "0" : txAppId;
    }

    public String getUserAgent() {
        return userAgent == null ? "" : userAgent;
    }

    public String getUserLocalTime() {
        // Keeps the first ten digits of the millisecond clock, which are whole seconds as long as
        // that value has thirteen digits. For example, 1234567890123 gives "1234567890".
        return String.valueOf(System.currentTimeMillis()).substring(0, 10);
    }

    public String getVaid() {
        return vaid == null ? "" : vaid;
    }

    public String getVestId() {
        return vestId == null ? "" : vestId;
    }

    /**
     * The activity is stored on every call, because the CSJ getters read from it later.
     */
    public void init(Activity activity) {
        this.activity = activity;
        if (isObtain) {
            // Each step writes separate fields, so their order does not matter. The flag is
            // cleared only after all five steps have run.
            obtainOtherID(activity);
            obtainPackageName(activity);
            obtainVersionName(activity);
            obtainUserAgent(activity);
            obtainIMEI(activity);
            isObtain = false;
        }
    }

    final void obtainIMEI() {
    }

    private void obtainIMEI(Activity activity) {
    }

    private void obtainOAId(String returnString) {
    }

    private void obtainPackageName(Activity activity) {
        packageName = activity.getPackageName();
    }

    private void obtainUserAgent(Activity activity) {
        // A WebView must be created on the UI thread. From another thread this posts the work, so
        // userAgent may still be "" when init returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webview = new WebView(activity);
                WebSettings settings = webview.getSettings();
                userAgent = settings.getUserAgentString();
            }
        });

    }

    /**
     * A NameNotFoundException is printed, and appVersionName and appName keep their previous
     * values.
     */
    private void obtainVersionName(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), 0);
            appVersionName = info.versionName;
            appName = String.valueOf(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void obtainOtherID(Context context) {
        // Fields are read in order, and getString throws on a missing key. The fields before that
        // key are set and the rest keep their defaults, so a file without "pId" sets gameid, adId
        // and vestId but leaves planId and everything after it unchanged.
        String jsonString = Utils.getAssetConfigs(context, "pridevio_config.json");
        try {
            JSONObject json = new JSONObject(jsonString);
            this.gameid = json.getString("gameid");
            this.adId = json.getString("adId");
            // The JSON keys "pkgId" and "pId" feed vestId and planId.
            this.vestId = json.getString("pkgId");
            this.planId = json.getString("pId");
            this.statisticsAppId = json.getString("statisticsAppId");
            this.statisticsAppName = json.getString("statisticsAppName");
            this.statisticsSerialNumber = json.getString("statisticsSerialNumber");
            this.csjAppId = json.getString("csjAppId");
            this.csjRewardVideoId = json.getString("csjRewardVideoId");
            this.txAppId = json.getString("txAppId");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onHasPermission() {
        // Only a granted result acts; both refusal callbacks below have empty bodies.
        obtainIMEI();
    }

    @Override
    public void onUserHasAlreadyTurnedDown(String... permissions) {

    }

    @Override
    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {

    }
}
