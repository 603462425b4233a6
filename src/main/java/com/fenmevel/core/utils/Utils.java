/*
 * Static helpers that share one Context stored by init. They read manifest meta-data, assets and
 * system properties, convert JSON through one shared Gson, throttle double taps, read package and
 * permission state, and collect device identifiers. Each raw identifier read first reports the
 * attempt to DeviceInfoCache, while the plain getters return DeviceInfoCache's values instead of
 * reading the device. Methods without a Context argument use the stored one, so before init they
 * give empty text, 0 or their default value.
 */
package com.fenmevel.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Application-wide helpers. init(Application) must run first in Application.onCreate.
 */
public class Utils {
    private static final String TAG = "Utils";
    /** Two calls closer than this count as one double tap (shared by login and pay). */
    private static final long FAST_CLICK_INTERVAL = 500;
    private static final Gson GSON = new Gson();

    /**
     * Set only by init. It holds the application context when one is available, so a stored
     * Activity is not kept alive.
     */
    private static Context sContext;
    /**
     * -1 marks that no tap has been seen yet, so the first isFastDoubleClick call always returns
     * false.
     */
    private static long lastClickTime = -1;

    public static void init(Context context) {
        // getApplicationContext can return null for some contexts, so the passed context itself is
        // kept as a fallback.
        sContext = context == null ? null : context.getApplicationContext();
        if (sContext == null) {
            sContext = context;
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Shared by both meta-data readers. Null means there is no meta-data or the lookup failed, and
     * callers turn it into "" or their default.
     */
    private static Bundle getMetaData(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            LogUtil.e(TAG, "read meta-data failed", e);
            return null;
        }
    }

    /**
     * The application's meta-data value as text ("" when missing); numeric values such as
     * YL_GAME_ID come back as their digits.
     */
    public static String getMeteData(String key) {
        Bundle metaData = getMetaData(sContext);
        if (metaData == null || key == null) {
            return "";
        }
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static int getIntFromMateData(Context context, String key) {
        return getIntFromMateData(context, key, 0);
    }

    /**
     * A null context falls back to the stored one. A Number is truncated by intValue (3.7 gives
     * 3), text is trimmed and parsed (" 42 " gives 42), and anything unparseable such as "abc"
     * gives defaultValue.
     */
    public static int getIntFromMateData(Context context, String key, int defaultValue) {
        Bundle metaData = getMetaData(context == null ? sContext : context);
        if (metaData == null || key == null) {
            return defaultValue;
        }
        Object value = metaData.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * Loads assets/fileName as a .properties file; null when the asset is missing or unreadable.
     */
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            Properties properties = new Properties();
            // Reading through a UTF-8 reader lets values hold non-Latin text; Properties.load on a
            // raw stream would decode it as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Map<String, String> map = new HashMap<>();
            for (String name : properties.stringPropertyNames()) {
                map.put(name, properties.getProperty(name).trim());
            }
            return map;
        } catch (Exception e) {
            LogUtil.w(TAG, "asset config not found: " + fileName);
            return null;
        } finally {
            // Runs on every path, so the asset stream is closed even when load or read throws.
            closeQuietly(in);
        }
    }

    /**
     * The text of assets/fileName; "" when the asset is missing.
     */
    public static String getAssetConfigs(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks and decodes only once at the end, so a multibyte UTF-8
            // character split across two chunks stays whole.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.w(TAG, "asset not found: " + fileName);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * A JVM system property, "" when it is not set.
     */
    public static String getProperty(String key) {
        // System.getProperty throws on a null or empty key, so those keys return "" first.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String value = System.getProperty(key);
        return value == null ? "" : value;
    }

    /**
     * Close failures are swallowed so they cannot replace the result or the exception of the read
     * above.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Empty text, a null class, or JSON that Gson cannot map all give null after the message is
     * logged; callers cannot tell these cases apart.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Used for generic targets, such as a TypeToken type for a List of beans, which a Class cannot
     * express.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * True when the previous call came less than FAST_CLICK_INTERVAL ago. A clock that went
     * back (a new process clock) does not count as a double tap.
     */
    public static synchronized boolean isFastDoubleClick(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        long last = lastClickTime;
        // Updated on every call, even one that returns true, so each tap is measured against the
        // one just before it: calls at 1000, 1300 and 1900 ms give false, true, false.
        lastClickTime = now;
        long diff = now - last;
        return last >= 0 && diff >= 0 && diff < FAST_CLICK_INTERVAL;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode() {
        Context context = sContext;
        if (context == null) {
            return 0;
        }
        try {
            // versionCode is the deprecated int form. The method returns 0 before init or when the
            // lookup fails.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID. Only DeviceInfoCache calls it, after privacy consent.
     */
    public static String getRawAndroidID(Context context) {
        // The attempt is recorded before any check, so it is reported even when context is null
        // and "" comes back.
        DeviceInfoCache.onRawCollectionAttempt("androidId", "Utils.getRawAndroidID");
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The IMEI, readable only below Android 10 with READ_PHONE_STATE granted; "" otherwise.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getRawIMEI(Context context) {
        DeviceInfoCache.onRawCollectionAttempt("imei", "Utils.getRawIMEI");
        // The checks run in this order, so on Android 10 and above the permission is never
        // queried.
        if (context == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || !isHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            // getImei exists from API 26; older releases use the deprecated getDeviceId.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The OAID needs a vendor identifier SDK (MSA); none is packaged, so nothing can be read and
     * the result is "".
     */
    public static String getRawOAID(Context context) {
        DeviceInfoCache.onRawCollectionAttempt("oaid", "Utils.getRawOAID");
        return "";
    }

    public static String getOAID() {
        return DeviceInfoCache.getOaid();
    }

    public static String getIMEI() {
        return DeviceInfoCache.getImei();
    }

    public static String getAndroidID() {
        return DeviceInfoCache.getAndroidId();
    }

    /**
     * An id built from build properties only, stable across reinstalls of the same device model
     * and build.
     */
    @SuppressWarnings("deprecation")
    public static String getUniquePsuedoID() {
        // "35" followed by twelve digits, each a build field's length mod 10: a MODEL of "ABCD123"
        // (7 characters) contributes 7, and a null TAGS contributes 0.
        String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS == null ? 0 : Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String serial = Build.FINGERPRINT == null ? "serial" : Build.FINGERPRINT;
        // The two 32-bit hashes become the high and low halves of the UUID, so devices that share
        // every field and the fingerprint get the same id.
        return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px. The context must not be null.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean isInstallPackageName2(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only the NameNotFoundException thrown for an absent package counts as not installed;
            // flags 0 asks for no extra package detail.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatClientAvailable(Context context) {
        return isInstallPackageName2(context, "com.tencent.mm");
    }

    public static boolean isAlipayClientAvailable(Context context) {
        return isInstallPackageName2(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isHasPermission(Context context, String permission) {
        // A null context or an empty permission name answers false instead of throwing.
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Full-screen flag for a dialog from Android 4.4 (API 19) up, as YJBaseDialog does for itself.
     */
    public static void applyDialogCompat(Dialog dialog) {
        if (dialog == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Passing the flag as both value and mask changes only the full-screen bit and leaves the
        // window's other flags alone.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
