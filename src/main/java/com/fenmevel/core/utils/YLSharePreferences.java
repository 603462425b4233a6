/*
 * Wraps Android SharedPreferences in static helpers for a default file and for named files.
 * Generic save and get choose the typed accessor from the runtime class of the value or default.
 * Feature helpers build per-user keys from a prefix, an underscore and a user name, and use
 * read-then-write steps to make one-shot flags, counters and time-based throttles. Saved accounts
 * keep their passwords as AES-GCM ciphertext under a key kept in the Android keystore. Pay order
 * ids are kept as a JSON array string for each user, and a device id is worked out once and then
 * cached.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenmevel.core.model.AccountInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * All members are static, so every caller shares the same preference files and no instance is ever
 * needed.
 */
public class YLSharePreferences {
    public static final String YJ_SDK_SP = "yj_sdk_sp";
    public static final String YJ_SDK_NSP = "yj_sdk_nsp";
    public static final String PAY_PRICE = "yj_pay_price";
    private static final String LAST_SHOW_MENU_DIALOG_TIME_V2 = "mh_last_show_menu_dialog_time_v2";

    public static final String ACCOUNT_NAME = "yj_account_name";
    public static final String ACCOUNT_PWD = "yj_account_pwd";
    public static final String ACTIVATION_TIME = "activation_time";
    public static final String DEVICE_ID = "yj_imei";
    private static final String NOT_BIND_LAST_TIME = "yj_not_bind_last_time";
    private static final String IS_NEVER_REMINDER_BIND = "yj_is_never_reminder_bind";
    private static final String IS_SHOW_FLOWATVIEW_GUIDE = "is_show_flowatview_guide";

    private static final String SP_FILE_NAME = "yjsdk.xml";

    public static final String GAORE_JUMP_FCM = "yj_jump_fcm";
    public static final String GAORE_ROLENAME = "game_role";

    public static final String CUSTOMER_SERVICE_QQ = "yj_customer_qq";
    public static final String CUSTOMER_SERVICE_URL = "yj_customer_url";
    private static final String BINDING_PHONE_FLAG_INDEX = "binding_phone_flag_index";
    private static final String BINDING_PHONE_FLAG = "binding_phone_flag";

    public static boolean isInitFinish = false;

    private static final String USERINFO_SHOW_REDPOINT_COUNT = "hx_userinfo_show_redpoint_count";

    // 账号登陆次数
    private static final String ACCOUNT_LOGIN_COUNT = "account_login_count";

    public static final String CUSTOMER_SERVICE_PHONENUM = "yj_customer_phonenum";

    private static final String LAST_SHOW_MENU_DIALOG_TIME = "mh_last_show_menu_dialog_time";


    /**
     * Every single-file helper below uses this default file; the saved account list instead lives
     * in the file named by ACT_SP.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return getSharedPreferences(context, SP_FILE_NAME);
    }

    private static SharedPreferences getSharedPreferences(Context context, String spName) {
        // MODE_PRIVATE keeps the file readable only by this app's own uid.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型存储到指定文件
     *
     * @param context
     * @param key
     */
    public static <T> void save(Context context, String spName, String key, T value) {
        // 如果是空值，则直接删除 key
        if (value == null) {
            // A null value deletes the key, so save(ctx, key, null) works as a remove on the
            // chosen file.
            getSharedPreferences(context, spName).edit().remove(key).commit();
            return;
        }

        // 存储值
        SharedPreferences sp = getSharedPreferences(context, spName);
        SharedPreferences.Editor editor = sp.edit();
        // The runtime class of the value picks the putter. Any other type, such as Double or a
        // Set, matches no branch, so the commit then stores nothing for the key.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        }
        // commit writes to disk synchronously and blocks the calling thread until the write
        // finishes.
        editor.commit();
    }

    /**
     * 按值的类型存储到默认文件
     *
     * @param context 上下文
     * @param key
     */
    public static <T> void save(Context context, String key, T value) {
        // The default-file overload, which the setters in this class route through.
        save(context, SP_FILE_NAME, key, value);
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // An absent key reads as an empty string, the same as a stored empty string.
        return sp.getString(key, "");
    }

    public static int getInt(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // An absent key reads as 0.
        return sp.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // An absent key reads as 0L.
        return sp.getLong(key, 0);
    }

    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences sp = getSharedPreferences(context);
        // An absent key reads as false; the primitive is autoboxed, so the result is never null.
        return sp.getBoolean(key, false);
    }

    private static final String IS_PRIVACY_AGREEMENT = "is_privacy_agreement";


    public static boolean isPrivacyAgreement(Context context) {
        // Reads false until setPrivacyAgreement(context, true) has been stored.
        return YLSharePreferences.get(context, IS_PRIVACY_AGREEMENT, false);
    }


    public static void setPrivacyAgreement(Context context, boolean isAgree) {
        YLSharePreferences.save(context, IS_PRIVACY_AGREEMENT, isAgree);
        LogUtil.i("PrivacyFlow", "setPrivacyAgreement isAgree=" + isAgree);

        // Only acceptance starts the device info cache; a refusal just stores false.
        if (isAgree) {
            DeviceInfoCache.onPrivacyAgreementAccepted(context);
            LogUtil.i("PrivacyFlow",
                    "cache init triggered from setPrivacyAgreement, stats=" + DeviceInfoCache.buildStatsSummary());
        }
    }

    public static void saveSceneReqTime(Context context, String scene) {
        if (TextUtils.isEmpty(scene)) {
            return;
        }
        // Seconds since the epoch, the same unit that checkSceneRequestEnable compares against.
        long epoch = (System.currentTimeMillis()/1000);
        // Stored as a Long under "permission_" plus the scene name, so readers must pass a Long
        // default.
        YLSharePreferences.save(context, "permission_" + scene, epoch);
    }

    // 校验场景权限限流，间隔 1800 秒
    public static boolean checkSceneRequestEnable(Context context, String preScene) {
        if (TextUtils.isEmpty(preScene)) {
            // An empty scene name is never throttled.
            return true;
        }

        // The 0l default must be a Long. get dispatches on the default's type, and reading a
        // stored long through getInt would throw ClassCastException.
        long lastRequestTime = YLSharePreferences.get(context, "permission_" + preScene, 0l);

        long currentTime = System.currentTimeMillis() / 1000;
        // Example: a request saved at second 1000 blocks until the current time passes 2800; at
        // exactly 2800 the result is still false. A scene never saved reads as 0, so it is always
        // enabled.
        if (currentTime <= (lastRequestTime + 1800L)) {
            return false;
        }

        return true;
    }

    public static boolean isFirstUseApp(Context context) {
        // Defaults to true until setFirstUseApp stores false.
        return YLSharePreferences.get(context, IS_FIRST_USE_APP, true);
    }

    public static void setFirstUseApp(Context context, boolean bool) {
        YLSharePreferences.save(context, IS_FIRST_USE_APP, bool);
    }

    public static void setLastAppVersion(Context context, String version) {
        YLSharePreferences.save(context, LAST_APP_VERSION, version);
    }

    public static String getLastAppVersion(Context context) {
        // Returns an empty string when no version has been saved.
        return YLSharePreferences.getString(context, LAST_APP_VERSION);
    }

    /**
     * 初始化本地锁存的账号
     *
     * @param context
     * @return
     */
    public static List<AccountInfo> initLocalAccount(Context context) {
        // The list is stored as a size plus indexed keys such as SP_ACT_LIST_KEY + "0" and
        // SP_PWD_LIST_KEY + "0".
        SharedPreferences sharedPreferences = getSharedPreferences(context, ACT_SP);
        int size = sharedPreferences.getInt(SP_ACT_LIST_SIZE_KEY, 0);
        List<AccountInfo> accountList = new ArrayList<>();
        // Reads exactly size entries. Higher-index keys left over from an earlier, longer list are
        // ignored.
        for (int i = 0; i < size; i++) {
            AccountInfo info = new AccountInfo();
            info.setName(sharedPreferences.getString(SP_ACT_LIST_KEY + i, ""));
            // An entry whose password can't be decrypted is still added, with an empty password.
            info.setPassword(decryptPassword(sharedPreferences.getString(SP_PWD_LIST_KEY + i, "")));
            accountList.add(info);
        }
        return accountList;
    }

    /**
     * 保存本地账号
     *
     * @param context
     * @param accountList
     */
    public static void storageAll(Context context, List<AccountInfo> accountList) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, ACT_SP);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The size is rewritten on every save, which is what bounds initLocalAccount to the new
        // list even though stale higher-index keys stay in the file.
        editor.putInt(SP_ACT_LIST_SIZE_KEY, accountList.size());
        for (int i = 0; i < accountList.size(); i++) {
            editor.putString(SP_ACT_LIST_KEY + i, accountList.get(i).getName());
            editor.putString(SP_PWD_LIST_KEY + i, encryptPassword(accountList.get(i).getPassword()));
        }
        // apply returns at once and writes in the background, unlike the commit used by
        // saveAccount.
        editor.apply();
    }

    /**
     * 获取最近一次登录的账号
     *
     * @param context
     * @return
     */
    public static AccountInfo getAccount(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Null defaults are fine here because TextUtils.isEmpty below treats null as empty.
        String account = sharedPreferences.getString(ACCOUNT_NAME, null);
        String pwd = decryptPassword(sharedPreferences.getString(ACCOUNT_PWD, null));
        // Returns null when either value is missing or the password can't be decrypted, which is
        // always the case below API 23 because decryptPassword returns an empty string there.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            return null;
        }
        AccountInfo info = new AccountInfo();
        info.setName(account);
        info.setPassword(pwd);
        return info;
    }

    /**
     * 存储最近一次登录的账号
     *
     * @param context
     * @param accountInfo
     */
    public static void saveAccount(Context context, AccountInfo accountInfo) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACCOUNT_NAME, accountInfo.getName());
        // When encryption fails, or below API 23, an empty string is stored, so a later getAccount
        // returns null for this account.
        editor.putString(ACCOUNT_PWD, encryptPassword(accountInfo.getPassword()));
        editor.commit();
    }

    /**
     * 密码以 AndroidKeyStore 中的 AES 密钥加密（GCM，"iv:密文"）后存储；API 23 以下或加密失败时不存密码
     */
    private static String encryptPassword(String password) {
        // Empty passwords and pre-API-23 devices get an empty string, because keystore-backed AES
        // keys need API 23.
        if (TextUtils.isEmpty(password) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher picks a fresh random IV on every init; getIV then
            // reads it back to be stored with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey());
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            // The result has the form base64(iv) + ":" + base64(ciphertext with tag). NO_WRAP
            // keeps newlines out, and ':' is not in the Base64 alphabet, so the split in
            // decryptPassword finds exactly this boundary.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 解密 encryptPassword 存储的密码，无法解密时返回空串
     */
    private static String decryptPassword(String stored) {
        // Mirrors encryptPassword: empty input, or a device below API 23, yields an empty string.
        if (TextUtils.isEmpty(stored) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "";
        try {
            // parts[0] is the IV and parts[1] the ciphertext. A value without ':' throws
            // ArrayIndexOutOfBoundsException, and the catch below turns that into an empty string.
            String[] parts = stored.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag length matches the GCM tag that the encrypting cipher appended by
            // default.
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            // doFinal checks the GCM tag. A changed key or altered data throws, and the catch
            // returns an empty string.
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates the key on first use and reuses it afterwards. load(null) must run before the
     * keystore can be queried.
     */
    private static SecretKey passwordKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias(PWD_KEY_ALIAS)) {
            // Returns a keystore-backed handle; the key material itself stays inside the keystore.
            return (SecretKey) keyStore.getKey(PWD_KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The purposes, GCM block mode and no padding must match the "AES/GCM/NoPadding"
        // transformation, or Cipher.init rejects the key.
        generator.init(new KeyGenParameterSpec.Builder(PWD_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /**
     * 判断是否自动登录 true - 自动登录， false-使用账号密码登录
     */
    public static boolean isAutoLogin(Context context) {
        // Defaults to true, so accounts start in auto-login mode until setAutoLogin stores false.
        boolean autoLogin = YLSharePreferences.get(context, IS_AUTO_LOGIN, true);
        return autoLogin;
    }

    /**
     * 设置自动登录和手动登录 true - 自动登录， false-使用账号密码登录
     *
     * @param context
     * @param isAutoMode
     */
    public static void setAutoLogin(Context context, boolean isAutoMode) {
        YLSharePreferences.save(context, IS_AUTO_LOGIN, isAutoMode);
    }

    public static boolean getSDKSP(Context context) {
        // Defaults to false when never set.
        return YLSharePreferences.get(context, YJ_SDK_SP, false);
    }

    public static void setSDKSP(Context context, boolean isSplit) {
        YLSharePreferences.save(context, YJ_SDK_SP, isSplit);
    }

    public static boolean getSDKNSP(Context context) {
        // Defaults to false when never set.
        return YLSharePreferences.get(context, YJ_SDK_NSP, false);
    }

    public static void setSDKNSP(Context context, boolean isSplit) {
        YLSharePreferences.save(context, YJ_SDK_NSP, isSplit);
    }

    /**
     * @param conText  上下文
     * @param userName 玩家区服标识
     * @param interval 间隔小时数
     * @return
     */
    public static boolean isOverTime(Context conText, String userName, int interval) {
        // Returning true also records the current time, so each true result starts a new interval.
        // Example with interval 24: after a show at time T, calls return false until more than
        // 86,400,000 ms have passed since T.
        long last = getLastShowBindPhoneTime(conText, userName);
        long current = System.currentTimeMillis();
        // 从未弹出过绑定界面或者已经超过 interval 小时
        if (last == 0 || (current - last) > (interval * 60 * 60 * 1000)) {
            updateLastShowBindPhoneTime(conText, userName, current);
            return true;
        }
        return false;
    }

    /**
     * 获取最近一次绑定手机弹出绑定界面的时间
     *
     * @param context  上下文
     * @param userName 玩家区服标识
     * @return
     */
    public static long getLastShowBindPhoneTime(Context context, String userName) {
        // The key is NOT_BIND_LAST_TIME + "_" + userName, read with a Long default to match the
        // long that updateLastShowBindPhoneTime saves.
        return YLSharePreferences.get(context, String.format("%s%s%s", NOT_BIND_LAST_TIME, SEPARATE, userName), 0l);
    }

    /**
     * 更新上次绑定手机弹出绑定界面的时间
     *
     * @param context  上下文
     * @param userName 玩家区服标识
     * @param time     当前时间
     */
    public static void updateLastShowBindPhoneTime(Context context, String userName, long time) {
        YLSharePreferences.save(context, String.format("%s%s%s", NOT_BIND_LAST_TIME, SEPARATE, userName), time);
    }

    /**
     * @param conText  上下文
     * @param userName 玩家区服信息
     */
    public static boolean isNeverReminder(Context conText, String userName) {
        // Reads false when the user has never ticked the box.
        return YLSharePreferences.getBoolean(conText, String.format("%s%s%s", IS_NEVER_REMINDER_BIND, SEPARATE, userName));
    }

    /**
     * @param conText  上下文
     * @param userName 玩家区服标识
     * @param isCheck  是否选中 Checkbox
     */
    public static void setNeverReminder(Context conText, String userName, boolean isCheck) {
        YLSharePreferences.save(conText, String.format("%s%s%s", IS_NEVER_REMINDER_BIND, SEPARATE, userName), isCheck);
    }


    public static int getLastGiftId(Context context, String userName) {
        // Reads 0 when no gift id has been stored for this user.
        return YLSharePreferences.getInt(context, String.format("%s%s%s", LAST_GIFT_ID, SEPARATE, userName));
    }


    public static void setLastGiftId(Context context, String userName, int giftId) {
        YLSharePreferences.save(context, String.format("%s%s%s", LAST_GIFT_ID, SEPARATE, userName), giftId);
    }


    /**
     * Returns true while the menu dialog of this type has not been marked shown for the last saved
     * account; with no saved account it always returns true.
     */
    public static boolean getLastShowMenuTime(Context context, int type) {
        boolean shown = false;

        if (getAccount(context) != null) {
            String userName = getAccount(context).getName();
            // The key looks like LAST_SHOW_MENU_DIALOG_TIME_V2 + "_" + type + "_" + the user name,
            // so each type is tracked separately for each account.
            shown = YLSharePreferences.get(context, String.format("%s_%s_%s",
                    LAST_SHOW_MENU_DIALOG_TIME_V2, type, userName), shown);
        }

        return !shown;
    }

    public static void updateLastShowMenuTime(Context context, int type) {
        // With no saved account nothing is recorded, so getLastShowMenuTime keeps returning true.
        if (getAccount(context) != null) {
            String userName = getAccount(context).getName();
            YLSharePreferences.save(context, String.format("%s_%s_%s",
                    LAST_SHOW_MENU_DIALOG_TIME_V2, type, userName), true);
        }
    }

    /**
     * 读取标记（默认 true），读取后将其置为 false
     *
     * @param context  上下文
     * @param userName 玩家区服标识
     * @return
     */
    public static boolean getShowBindingPhoneFlagIndex(Context context, String userName) {
        boolean flag = true;

        // One-shot flag: the first call returns the default true, and the save below makes every
        // later call return false.
        flag = YLSharePreferences.get(context, String.format("%s_%s", BINDING_PHONE_FLAG_INDEX, userName), flag);
        YLSharePreferences.save(context, String.format("%s_%s", BINDING_PHONE_FLAG_INDEX, userName), false);
        return flag;
    }

    /**
     * 读取标记（默认 true），读取后将其置为 false
     *
     * @param context  上下文
     * @param userName 玩家区服标识
     * @return
     */
    public static boolean getShowBindingPhoneFlag(Context context, String userName) {
        boolean flag = true;

        // Same one-shot pattern as the index flag, but under its own key.
        flag = YLSharePreferences.get(context, String.format("%s_%s", BINDING_PHONE_FLAG, userName), flag);
        YLSharePreferences.save(context, String.format("%s_%s", BINDING_PHONE_FLAG, userName), false);
        return flag;
    }

    public static void setShowBindingPhoneFlagT(Context context, String userName) {
        // Re-arms only BINDING_PHONE_FLAG, so the next getShowBindingPhoneFlag returns true once
        // more; the index flag is not reset here.
        YLSharePreferences.save(context, String.format("%s_%s", BINDING_PHONE_FLAG, userName), true);
    }

    // 存储账号登录次数
    public static void setLoginCount(Context context, String userName) {

        // The key is ACCOUNT_LOGIN_COUNT + "_" + userName, so each account keeps its own count.
        String key = String.format("%s_%s", ACCOUNT_LOGIN_COUNT, userName);

        // An absent count reads as 0, so the first call stores 1.
        int count = YLSharePreferences.get(context, key, 0);
        YLSharePreferences.save(context, key, ++count);
    }

    // 获取账号登录次数
    public static int getLoginCount(Context context, String userName) {

        String key = String.format("%s_%s", ACCOUNT_LOGIN_COUNT, userName);

        // Returns 0 for an account that has never called setLoginCount.
        return YLSharePreferences.get(context, key, 0);

    }

    public static boolean isShowMyAccountRedP(Context context) {
        String userName;

        if (getAccount(context) != null) {
            userName = getAccount(context).getName();
        } else {
            // With no saved account the red point is always shown.
            return true;
        }

        // Starts at 1, so the red point shows on counts 1 to 3. After updateShowMyAccountRedPCount
        // has run three times the count reaches 4 and this returns false.
        int count = YLSharePreferences.get(context, String.format("%s_%s", USERINFO_SHOW_REDPOINT_COUNT, userName), 1);

        return count <= 3;
    }

    public static void updateShowMyAccountRedPCount(Context context) {

        if (getAccount(context) != null) {
            String userName = getAccount(context).getName();
            String spKey = String.format("%s_%s", USERINFO_SHOW_REDPOINT_COUNT, userName);
            int count = YLSharePreferences.get(context, spKey, 1);
            // Always increments; nothing resets the count, so once past 3 the red point stays
            // hidden for that account.
            YLSharePreferences.save(context, spKey, count + 1);
        }
    }

    /**
     * 存储已经弹出过流水tip提示
     *
     * @param context
     * @param userName
     */
    public static void updateShowGuideTip(Context context, String userName, boolean isShow) {
        // The value is stored per user under IS_SHOW_FLOWATVIEW_GUIDE + "_" + userName.
        YLSharePreferences.save(context, String.format("%s_%s", IS_SHOW_FLOWATVIEW_GUIDE, userName), isShow);
    }

    public static boolean getIsShowGuideTip(Context context, String userName) {
        // Reads false for a user with no stored value.
        return YLSharePreferences.get(context, String.format("%s_%s", IS_SHOW_FLOWATVIEW_GUIDE, userName), false);
    }


    /**
     * @param context
     * @param key
     * @param defaultValue 不存在时返回的默认值，其类型决定读取方式
     * @return
     */
    public static <T> T get(Context context, String key, T defaultValue) {
        // The default's runtime type selects the typed accessor, so a default of 0 reads an int
        // while 0L reads a long.
        return get(context, SP_FILE_NAME, key, defaultValue);
    }

    public static <T> T get(Context context, String spName, String key, T defaultValue) {
        SharedPreferences sp = getSharedPreferences(context, spName);
        // The stored type must match the default's type. For example, a long saved by
        // saveSceneReqTime read with an Integer default makes getInt throw ClassCastException.
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));

        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defaultValue));
        } else if (defaultValue instanceof String) {
            return (T) sp.getString(key, (String) defaultValue);
        }

        // A null default, or one of an unsupported type, is returned unchanged without reading the
        // file.
        return defaultValue;
    }

    public static void remove(Context context, String key) {
        // Removes the key only from the default file, not from named files such as ACT_SP.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    private static final String YL_USER_BEAN = "yl_user_bean";

    public static void saveUserBean(Context context, String userBeanStr) {
        // Stored as a plain string in the default file; getUserBean returns an empty string when
        // nothing is saved.
        save(context, YL_USER_BEAN, userBeanStr);
    }

    public static String getUserBean(Context context) {
        return get(context, YL_USER_BEAN, "");
    }

    public static void clearUserBean(Context context) {
        remove(context, YL_USER_BEAN);
    }

    /**
     * These compile-time String constants are inlined wherever used, so declaring them after the
     * methods that use them has no effect on their values.
     */
    private static final String SEPARATE = "_";

    /**
     * The separate file that holds the indexed account list written by storageAll and read by
     * initLocalAccount.
     */
    private static final String ACT_SP = "yj_account_keeper";
    private static final String SP_ACT_LIST_SIZE_KEY = "yj_account_list_size";
    private static final String SP_ACT_LIST_KEY = "yj_account_list";
    private static final String SP_PWD_LIST_KEY = "yj_password_list";
    /**
     * Alias of the keystore key. Changing it makes passwordKey generate a new key, so every stored
     * password would then decrypt to an empty string.
     */
    private static final String PWD_KEY_ALIAS = "yj_password_key";
    public static final String IS_AUTO_LOGIN = "yj_is_auto_login";
    public static final String HOTFIX_OPEN = "yj_hotfix_open";

    private static final String IS_FIRST_USE_APP = "is_first_useapp";
    private static final String IS_FIRST_REGIST_ACCOUNT_TIME = "is_first_regist_account_time";

    private static final String LAST_APP_VERSION = "current_app_version";
    private static final String LAST_GIFT_ID = "last_gift_id";
    public static final String IS_UPLOAD_SERVER = "yj_is_upload"; //是否已上传

    // 保存支付页面的订单id
    private static final String YL_PAY_ORDER_LIST = "yl_pay_order_list";
    private static final String YL_DEVID = "yl_devid";
    public static void savePayOrder(Context context, String payOrderId) {
        // A null userId selects the shared, unsuffixed list key.
        savePayOrder(context, null, payOrderId);
    }
    public static void savePayOrder(Context context, String userId, String payOrderId) {
        // Empty ids are ignored and nothing is written.
        if (TextUtils.isEmpty(payOrderId)) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Each user's orders go under their own key, as built by getPayOrderKey.
        String key = getPayOrderKey(userId);
        String orderList = sharedPreferences.getString(key, "");

        JsonArray ordersArr = new JsonArray();
        if (!TextUtils.isEmpty(orderList)) {
            try {
                JsonElement parsedElement = JsonParser.parseString(orderList);
                // getAsJsonArray throws if the stored JSON is not an array, and the catch below
                // handles that case.
                ordersArr = parsedElement.getAsJsonArray();
                // 检查是否有重复的orderId
                for (JsonElement element : ordersArr) {
                    // An id already in the list causes a return without writing, so each id is
                    // stored at most once.
                    if (payOrderId.equals(element.getAsString())) {
                        return;
                    }
                }

            } catch (Exception ex) {
                LogUtil.e("parse payorderlist failed: " + ex.getMessage());
                // A list that can't be parsed is discarded, and the new id becomes its only entry.
                ordersArr = new JsonArray();
            }
        }
        ordersArr.add(payOrderId);
        // The list is saved as a JSON array string, for example ["a","b"].
        editor.putString(key, ordersArr.toString());
        editor.commit();
        LogUtil.d("set payorderlist: " + ordersArr.toString());
    }
    public static synchronized void removePayOrder(Context context, String payOrderId) {
        removePayOrder(context, null, payOrderId);
    }
    /**
     * Static synchronized methods lock on the class object, so two removals never interleave.
     */
    public static synchronized void removePayOrder(Context context, String userId, String payOrderId) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        JsonArray newOrders = new JsonArray();
        // Every occurrence of payOrderId is dropped. An id that isn't present leaves the list
        // unchanged, but it is still rewritten, and an empty list is saved as "[]".
        for (String order : getPayOrder(context, userId)) {
            if (order.equals(payOrderId)) {
                continue;
            }
            newOrders.add(order);
        }
        String key = getPayOrderKey(userId);
        editor.putString(key, newOrders.toString());
        editor.commit();
        LogUtil.d("payorderlist:" + newOrders.toString());
    }
    public static List<String> getPayOrder(Context context) {
        return getPayOrder(context, null);
    }
    public static List<String> getPayOrder(Context context, String userId) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // A CopyOnWriteArrayList lets callers iterate the returned list while other code adds to
        // or removes from it, without ConcurrentModificationException.
        List<String> ordersList = new CopyOnWriteArrayList<>();
        String key = getPayOrderKey(userId);
        String orderList = sharedPreferences.getString(key, "");
        LogUtil.d("get payorderList: " + orderList);
        if (TextUtils.isEmpty(orderList)) {
            // An absent or empty stored value gives an empty list, never null.
            return ordersList;
        }
        Gson gson = new Gson();
        try {
            JsonArray jsonArr = gson.fromJson(orderList, JsonArray.class);
            for (JsonElement item : jsonArr) {
                // If an item can't be read as a string, the ids added before it are kept and the
                // rest are skipped.
                ordersList.add(item.getAsString());
            }
        } catch (Exception e) {
            LogUtil.e("get payorderList failed: " + e.getMessage());
        }
        return ordersList;
    }

    private static String getPayOrderKey(String userId) {
        // Example: userId "42" gives "yl_pay_order_list_42", while a null or empty userId gives
        // "yl_pay_order_list".
        return TextUtils.isEmpty(userId) ? YL_PAY_ORDER_LIST : (YL_PAY_ORDER_LIST + "_" + userId);
    }

    public static String getDevid(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String devid = sharedPreferences.getString(YL_DEVID, "");
        // The id is computed only when no id is stored. An empty result is stored too, so the next
        // call tries again.
        if (TextUtils.isEmpty(devid)) {
            devid = Utils.getOAID();
            if (TextUtils.isEmpty(devid)) {
                // Utils.getOAID is asked a second time when the first call yields an empty value.
                devid = Utils.getOAID();
            }
            String imei = Utils.getIMEI();
            String androidID = Utils.getAndroidID();
            String uniqueID = Utils.getUniquePsuedoID();
            String devidV3 = "";
            // The first non-empty value wins, in this order: OAID, IMEI, Android ID, then
            // getUniquePsuedoID.
            if (!TextUtils.isEmpty(devid)) {
                devidV3 = devid;
            } else if (!TextUtils.isEmpty(imei)) {
                devidV3 = imei;
            } else if (!TextUtils.isEmpty(androidID)) {
                devidV3 = androidID;
            } else if (!TextUtils.isEmpty(uniqueID)) {
                devidV3 = uniqueID;
            }
            devid = devidV3;
            editor.putString(YL_DEVID, devid);
            // Once a non-empty id is committed, later calls return it without asking Utils again.
            editor.commit();
        }
        return devid;
    }

    private static final String BZ_NOTICE_TIP = "bz_notice_tip";
    public static String getNoticeTip(Context context) {
        // Returns this fixed default string when no notice tip has been saved.
        return YLSharePreferences.get(context, BZ_NOTICE_TIP, "1980_1_1");
    }

    public static void setNoticeTip(Context context, String noticeTip) {
        YLSharePreferences.save(context, BZ_NOTICE_TIP, noticeTip);
    }

}
