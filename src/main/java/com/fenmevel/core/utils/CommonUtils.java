/*
 * Stateless static helpers for an Android app: package metadata (version, name, icon, target SDK),
 * network and Wi-Fi state, device readings, APK install and app launch, clipboard and asset
 * access, task and process control, and number and size formatting. Methods that take a Context
 * mostly return a fixed fallback when it is null or a system lookup fails, instead of throwing.
 * That fallback is "", null, 0, false, the number 1001 or a silent no-op. getIPAddressStr builds
 * on getIPAddress and treats its 1001 result as "no address". The other methods do not call one
 * another.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Common UTIL
 *
 */
public class CommonUtils {

    /**
     * Returns the app's versionName, or the revision marker if it cannot be read.
     */
    public static String getVersion(Context ctx) {
        // This fixed string is returned when ctx is null or the package lookup fails; a successful
        // lookup replaces it with whatever versionName holds.
        String version = "$Revision: df3d962eabe7 $";
        if (ctx == null) {
            return version;
        }
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Can not find this application, really strange.", e);
        }
        return version;
    }

    /**
     * Compares dotted version strings; negative if lhs is lower, positive if higher, 0 if equal.
     */
    public static int compareVersion(String lhs, String rhs) {
        int result = 0;
        // An empty or null side sorts lower than any non-empty one, and two empty sides are equal.
        if (TextUtils.isEmpty(lhs) || TextUtils.isEmpty(rhs)) {
            if (TextUtils.isEmpty(lhs) && TextUtils.isEmpty(rhs)) {
                return 0;
            } else if (TextUtils.isEmpty(lhs)) {
                return -1;
            } else {
                return 1;
            }
        }
        // The regex escape is needed because split takes a pattern, and a bare "." would match
        // every character.
        String[] leftArr = lhs.split("\\.");
        String[] rightArr = rhs.split("\\.");
        int count = Math.min(leftArr.length, rightArr.length);
        for (int i = 0; i < count; i++) {
            // Segments compare by length first, then as text, so numeric parts order numerically
            // without parsing: for "1.10" vs "1.9" the second segments give 2 - 1 = 1, so lhs is
            // higher.
            result = leftArr[i].length() - rightArr[i].length();
            if (result == 0) {
                result = leftArr[i].compareTo(rightArr[i]);
            }
            if (result != 0) {
                break;
            }
        }
        // When all shared segments match, the string with more segments wins: "1.2" vs "1.2.0"
        // gives 2 - 3 = -1. The result can be any int, so callers should test only its sign.
        return result == 0 ? (leftArr.length - rightArr.length) : result;
    }

    /**
     * getAppName
     */
    public static String getAppName(Context ctx) {
        if (ctx == null) {
            return "";
        }
        String appName = "";
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // loadLabel resolves the application label for the current locale; a failed lookup
            // leaves the empty string.
            appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    /**
     * getLogo icon
     */
    public static Drawable getAppIcon(Context ctx) {
        if (ctx == null) {
            return null;
        }

        Drawable drawable = null;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // Null is returned both for a null ctx and for a failed lookup, so callers must check
            // before using the icon.
            drawable = packageInfo.applicationInfo.loadIcon(ctx.getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public static int getTargetSdkVersion(Context ctx) {
        if (ctx == null) {
            return 0;
        }

        int targetSdkVersion = 0;
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            // 0 is returned both for a null ctx and for a failed lookup.
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * Whether the active network is available.
     */
    public static boolean isNetWorkAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conn == null){
            return false;
        }
        // getActiveNetworkInfo gives null when there is no default network, which reads as
        // unavailable here.
        NetworkInfo net_info = conn.getActiveNetworkInfo();
        if (net_info != null) {
            // isAvailable only says the network could be used; isConnectedNetwork requires an
            // established connection.
            return net_info.isAvailable();
        } else {
            return false;
        }
    }
    
    /**
     * MAC
     */
    public static String getMacAddress(Activity mActivity) {
        if (mActivity == null) {
            return "null";
        }
        // Every failure path yields the four-letter text "null", not a Java null, so callers must
        // compare against that string.
        String address = "null";
        WifiManager wifi = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info != null) {
            address = info.getMacAddress();
            if(address == null || address.equals("")){
                address = "null";
            }
        }
        return address;
    }


    /**
     * Wi-Fi IP address as an int, or 1001 when it is unavailable.
     */
    public static long getIPAddress(Context ctx){
        if (ctx == null){
            return 1001;
        }
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info != null) {
            // getIpAddress packs the first octet into the low byte. A value of 0 means no address
            // and is mapped to 1001, the marker getIPAddressStr checks for.
            long ip = info.getIpAddress();
            if (ip == 0){
                return 1001;
            }else {
                return ip;
            }
        }
        return 1001;
    }

    public static String getPhoneNumber(Context context){
        if (context == null){
            return "";
        }
        String number = "";
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the empty string is returned; otherwise getLine1Number's
        // result is passed through unchanged.
        if (telephonyManager != null) {
            number = telephonyManager.getLine1Number();
        }
        return  number;
    }

    public static String getIPAddressStr(Context context){
        long ip = getIPAddress(context);
        // 1001 is getIPAddress's "no address" marker, turned into an empty string here.
        if (ip == 1001) return "";
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                ((ip >> 24) & 0xFF );
    }

    public static long ip2int(String ip) {

        if(TextUtils.isEmpty(ip)){
            return 0;
        }

        // Anything other than exactly four dot-separated parts returns 0, the same value a parse
        // failure gives.
        String[] items = ip.split("\\.");

        if(items.length != 4){
            return 0;
        }
        long interip = 0 ;
        try{
            interip = Long.valueOf(items[0])<<24 | Long.valueOf(items[1])<<16| Long.valueOf(items[2])<<8| Long.valueOf(items[3]) ;
        }catch (NumberFormatException e){
            e.printStackTrace();
            interip = 0;
        }
        return interip;
    }

    /**
     * install apk
     */
    public static void install(File apkFile, Context ctx) {
        // A null context, a null file or a missing file gets a toast and no install attempt.
        if (ctx == null || apkFile == null || !apkFile.exists()) {
            ToastUtils.toastShow(ctx, "\u7039\u590e\ue5ca\u6fb6\u8fab\u89e6\u951b?");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context start the installer activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LogUtil.i("版本大于 N ，开始使用 fileProvider 进行安装" + ctx.getPackageName() + ".myfileprovider");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".myfileprovider", apkFile);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                LogUtil.i("正常进行安装");
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            ToastUtils.toastShow(ctx, "安装失败！");
        }
    }

    public static int[] adapterNotchIn(Context ctx, int dx, int dy){
        // A new array is returned on each call; outside the region, or when the device check is
        // false, it holds the input dx and dy unchanged.
        int[] rtnDxDy = new int[2];
        rtnDxDy[0] = dx;
        rtnDxDy[1] = dy;

        if(!ScreenUtils.hasNotchInScreenAtVoio(ctx)){
            return rtnDxDy;
        }
        LogUtil.i("enter vivo notch in screen");
        LogUtil.d(" notch dx = " + dx +", dy = " + dy);
        //vivo 的刘海屏判断直径为103dp，高度为30dp
        int lx = Utils.dip2px(ctx, (float) 103.00) / 2;
        int ux = lx;
        int ly = 0;
        int uy = Utils.dip2px(ctx, (float) 30.00);
        // Only dx is adjusted: a point inside the region has dx pushed to uy, the region's far
        // edge. If dip2px gave 206 and 60, lx is 103 and uy 60, so (dx=10, dy=-50) becomes (60,
        // -50) while (dx=70, dy=-50) stays.
        if(dy >= -lx && dy < ux){
            if(dx >= ly && dx < uy){
                LogUtil.d("in vivo notch in screen area");
                rtnDxDy[0] = uy;
                return rtnDxDy;
            }
        }
        return rtnDxDy;
    }

    /**
     * Copies text to the system clipboard.
     */
    public static void copy2Clipboard(Context ctx, String label, String text) {

        if (ctx == null) {
            return;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            // A null label or text becomes an empty string before the clip is built, and any
            // exception while writing the clipboard is swallowed after its stack trace.
            ClipData clip = ClipData.newPlainText(label == null ? "" : label, text == null ? "" : text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void exitApp(Activity ctx){
        if (ctx == null){
            return;
        }
        // System.exit ends the whole process, not just this activity, so no code after this call
        // runs.
        ctx.finish();
        System.exit(0);
    }
    
    /**
     * Opens a file from assets, or returns null if it does not exist.
     */
    public static InputStream getAssetsInputStream(Context ctx, String fileName) {

        if (ctx == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        try {
            // The returned stream is open, and the caller owns it and must close it; a missing
            // asset logs a warning and returns null.
            return ctx.getAssets().open(fileName);
        } catch (IOException e) {
            LogUtil.w("not exists " + fileName);
        }

        return null;
    }

    /**
     * Moves this app's task to the front.
     */
    public static void setTopApp(Context ctx){
        if (ctx == null){
            return;
        }
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null){
            return;
        }
        // Up to 100 tasks are scanned, and the first one whose top activity belongs to this
        // package is moved forward; with no match the task order is left as it was.
        List<ActivityManager.RunningTaskInfo> recentList = activityManager.getRunningTasks(100);
        if (recentList == null){
            return;
        }
        for (ActivityManager.RunningTaskInfo rti : recentList) {
            if (rti == null || rti.topActivity == null){
                continue;
            }
            if (rti.topActivity.getPackageName().equals(ctx.getPackageName())) {
                activityManager.moveTaskToFront(rti.id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }
    }

    /**
     * Running state of this app: 100 foreground, 400 running otherwise, 500 unknown.
     */
    public static int getAppRunningState(Context ctx){
        if (ctx == null) {
            return 500;
        }
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 500;
        }

        List<ActivityManager.RunningAppProcessInfo> taskList = activityManager.getRunningAppProcesses();
        if (taskList == null) {
            return 500;
        }

        for(ActivityManager.RunningAppProcessInfo ai : taskList) {
            // Only a process whose name equals the package name is matched, which is the app's
            // default process, so a process named with a ":suffix" is never found. Any importance
            // other than IMPORTANCE_FOREGROUND, such as visible or service, gives 400.
            if(ai.processName.equals(ctx.getPackageName())){
                if(ai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return 100;
                }else {
                    return 400;
                }
            }
        }
        // 500 also covers the case where no process of this package is in the list.
        return 500;
    }

    /**
     * Launches the app with the given package name.
     */
    public static void openAPP(Context ctx, String packageName){
        if (ctx == null || TextUtils.isEmpty(packageName)){
            return;
        }
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and that case is a silent no-op.
            Intent mainIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
            if (mainIntent == null){
                return;
            }
            // NEW_TASK is required to start an activity from a context that is not an Activity.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the network is connected or connecting.
     */
    public static boolean isConnectNetwork(Context context) {
        if(context == null){
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager == null){
                return false;
            }
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (null != networkinfo) {
                // A connecting network counts as connected here; unlike isConnectedNetwork, an
                // exception reports true.
                return networkinfo.isConnectedOrConnecting();
            } else {
                return false;
            }
        } catch (Exception e) {
          return true;
        }
    }

    /**
     * Whether the network is connected.
     */
    public static boolean isConnectedNetwork(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (null != networkinfo) {
                // Only an established connection counts, so a network that is still connecting, or
                // any exception, reports false.
                return networkinfo.isConnected();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static String byte2MemorySize(long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");// two decimal places
        // Negative input gives "0B", and values under 512 print as whole bytes.
        if (bytes < 0) {
            return "0B";
        } else if (bytes < 512L) {
            return bytes + "B";
        } else {
            float result = 0;
            // Each unit takes over at half of itself: 512 bytes gives "0.50KB", 1536 gives
            // "1.50KB", 512000 (500 KB) gives "0.49MB", and 600000000 gives "0.56GB". Everything
            // from 524288000 up is shown in GB, with no larger unit.
            if (bytes < 512000L) {
                result = bytes / 1024f;
                return df.format(result) + "KB";

            } else if (bytes < 524288000L) {
                result = bytes / 1048576f;
                return df.format(result) + "MB";
            }

            result = bytes / 1073741824f;

            return df.format(result) + "GB";
        }
    }

    public static int getBattery(Context context) {
        if (context == null){
            return 0;
        }
        int level = 0;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BATTERY_PROPERTY_CAPACITY is a percentage. Below Lollipop, or without a BatteryManager,
        // the result is 0, the same value a null context gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && batteryManager != null) {
            level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return level;
    }
}
