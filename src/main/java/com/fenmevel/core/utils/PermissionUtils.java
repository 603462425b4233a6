/*
 * Wraps Android runtime-permission checks and requests for an activity, using an enum that ties
 * each supported permission to a request code and a group label shown to users. Single requests go
 * through requestPermission and batches through requestMultiPermissions. Both check grant state,
 * then either call ActivityCompat.requestPermissions or pass through handleNeverAgain to a hint
 * dialog and the app's system settings page. The activity must forward its permission result to
 * requestPermissionsResult, which dispatches on the request code to grant or deny callbacks.
 * Dialog state is shared statically through isShowDialog and dialogActivity, and pending callbacks
 * are looked up in PermissionHelper's permissionRequestMap.
 */
package com.fenmevel.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionUtils {
    /**
     * Group labels are shared by several permissions; getPermissionDesc joins them without
     * removing repeats, so a denied READ_SMS plus SEND_SMS puts the SMS label in the hint twice.
     */
    static final String GROUP_CALENDAR = "日程";
    static final String GROUP_CAMERA = "相机";
    static final String GROUP_CONTACTS = "通讯录";
    static final String GROUP_LOCATION = "位置";
    static final String GROUP_AUDIO = "麦克风";
    static final String GROUP_PHONE = "电话";
    static final String GROUP_SENSORS = "传感器";
    static final String GROUP_SMS = "短信";
    static final String GROUP_STORAGE = "存储空间";

    /**
     * Single-permission codes run from 0 to 23 without gaps, in enum declaration order.
     * requestPermission and requestPermissionsResult accept any code in [0,
     * Permission.values().length), so a new permission needs the next free code and a matching
     * enum constant.
     */
    static final int CODE_READ_CALENDAR = 0;
    static final int CODE_WRITE_CALENDAR = 1;
    static final int CODE_CAMERA = 2;
    static final int CODE_READ_CONTACTS = 3;
    static final int CODE_WRITE_CONTACTS = 4;
    static final int CODE_GET_ACCOUNTS = 5;
    static final int CODE_ACCESS_FINE_LOCATION = 6;
    static final int CODE_ACCESS_COARSE_LOCATION = 7;
    static final int CODE_RECORD_AUDIO = 8;
    static final int CODE_READ_PHONE_STATE = 9;
    static final int CODE_CALL_PHONE = 10;
    static final int CODE_READ_CALL_LOG = 11;
    static final int CODE_WRITE_CALL_LOG = 12;
    static final int CODE_ADD_VOICEMAIL = 13;
    static final int CODE_USE_SIP = 14;
    static final int CODE_PROCESS_OUTGOING_CALLS = 15;
    static final int CODE_BODY_SENSORS = 16;
    static final int CODE_SEND_SMS = 17;
    static final int CODE_RECEIVE_SMS = 18;
    static final int CODE_READ_SMS = 19;
    static final int CODE_RECEIVE_WAP_PUSH = 20;
    static final int CODE_RECEIVE_MMS = 21;
    static final int CODE_READ_EXTERNAL_STORAGE = 22;
    static final int CODE_WRITE_EXTERNAL_STORAGE = 23;
    /**
     * Lies outside the single-permission range, so requestPermissionsResult can tell batch results
     * from single ones by the code alone.
     */
    static final int CODE_MULTI_PERMISSION = 100;

    /**
     * The %s receives either an enum constant name (requestPermission) or a comma-joined list of
     * group labels (every other caller).
     */
    private static final String PERMISSION_HINT = "获取权限失败，会影响您的游戏体验，请开启权限:%s\n\n也可通过以下方式设置：设置->应用管理->权限";
    /**
     * This one static flag is shared by every activity and thread. Every exit path (button click,
     * dead activity, failed show, failed settings launch) clears it. A dialog left up when its
     * activity goes away (dialogActivity no longer alive) does not block later denial dialogs.
     */
    private static volatile boolean isShowDialog = false;
    /**
     * A cleared reference reads as null, which isActivityAlive treats as dead, so a collected
     * activity can no longer block new denial dialogs.
     */
    private static WeakReference<Activity> dialogActivity = new WeakReference<>(null);

    /**
     * Lookups by name or code scan values() linearly, and names are compared with String.equals,
     * so each permissionName must exactly match the strings the system returns in result arrays.
     */
    public enum Permission {
        READ_CALENDAR(CODE_READ_CALENDAR, Manifest.permission.READ_CALENDAR, GROUP_CALENDAR),
        WRITE_CALENDAR(CODE_WRITE_CALENDAR, Manifest.permission.WRITE_CALENDAR, GROUP_CALENDAR),
        CAMERA(CODE_CAMERA, Manifest.permission.CAMERA, GROUP_CAMERA),
        READ_CONTACTS(CODE_READ_CONTACTS, Manifest.permission.READ_CONTACTS, GROUP_CONTACTS),
        WRITE_CONTACTS(CODE_WRITE_CONTACTS, Manifest.permission.WRITE_CONTACTS, GROUP_CONTACTS),
        GET_ACCOUNTS(CODE_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS, GROUP_CONTACTS),
        ACCESS_FINE_LOCATION(CODE_ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, GROUP_LOCATION),
        ACCESS_COARSE_LOCATION(CODE_ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, GROUP_LOCATION),
        RECORD_AUDIO(CODE_RECORD_AUDIO, Manifest.permission.RECORD_AUDIO, GROUP_AUDIO),
        READ_PHONE_STATE(CODE_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, GROUP_PHONE),
        CALL_PHONE(CODE_CALL_PHONE, Manifest.permission.CALL_PHONE, GROUP_PHONE),
        READ_CALL_LOG(CODE_READ_CALL_LOG, Manifest.permission.READ_CALL_LOG, GROUP_PHONE),
        WRITE_CALL_LOG(CODE_WRITE_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, GROUP_PHONE),
        ADD_VOICEMAIL(CODE_ADD_VOICEMAIL, "com.android.voicemail.permission.ADD_VOICEMAIL", GROUP_PHONE),
        USE_SIP(CODE_USE_SIP, Manifest.permission.USE_SIP, GROUP_PHONE),
        PROCESS_OUTGOING_CALLS(CODE_PROCESS_OUTGOING_CALLS, Manifest.permission.PROCESS_OUTGOING_CALLS, GROUP_PHONE),
        BODY_SENSORS(CODE_BODY_SENSORS, Manifest.permission.BODY_SENSORS, GROUP_SENSORS),
        SEND_SMS(CODE_SEND_SMS, Manifest.permission.SEND_SMS, GROUP_SMS),
        RECEIVE_SMS(CODE_RECEIVE_SMS, Manifest.permission.RECEIVE_SMS, GROUP_SMS),
        READ_SMS(CODE_READ_SMS, Manifest.permission.READ_SMS, GROUP_SMS),
        RECEIVE_WAP_PUSH(CODE_RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_WAP_PUSH, GROUP_SMS),
        RECEIVE_MMS(CODE_RECEIVE_MMS, Manifest.permission.RECEIVE_MMS, GROUP_SMS),
        READ_EXTERNAL_STORAGE(CODE_READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, GROUP_STORAGE),
        WRITE_EXTERNAL_STORAGE(CODE_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, GROUP_STORAGE);

        int permissionCode;
        String permissionName;
        String permissionDesc;

        Permission(int permissionCode, String permissionName, String permissionDesc) {
            this.permissionCode = permissionCode;
            this.permissionName = permissionName;
            this.permissionDesc = permissionDesc;
        }

        public int getCode() {
            return permissionCode;
        }

        public String getPermission() {
            return permissionName;
        }

        /**
         * Returns all declared permission names in declaration order; this is the default set used
         * by requestMultiPermissions and getNoGrantedPermission.
         */
        public static String[] names() {
            return names(values());
        }

        /**
         * A null entry becomes an empty string so the output keeps the input length; subValues and
         * getNoGrantedPermission both skip empty names later.
         */
        public static String[] names(Permission[] permissions) {
            if (permissions == null || permissions.length == 0) return new String[0];
            String[] names = new String[permissions.length];
            for (int i = 0, size = names.length; i < size; i++) {
                names[i] = permissions[i] == null ? "" : permissions[i].permissionName;
            }
            return names;
        }

        /**
         * Codes are concatenated with no separator, so {CAMERA, RECORD_AUDIO} gives "28". Unknown,
         * null or empty names are dropped first by subValues and add nothing.
         */
        public static String code(String[] permissions) {
            if (permissions == null || permissions.length == 0) return "";
            StringBuffer buffer = new StringBuffer();
            Permission[] subValues = subValues(permissions);
            for (Permission permission : subValues) {
                if (permission != null) {
                    buffer.append(permission.getCode());
                }
            }
            return buffer.toString();
        }

        /**
         * Joins the raw strings with commas and then deletes the one trailing comma, so {"a","b"}
         * gives "a,b". The early return makes the buffer non-empty, so deleteCharAt always has a
         * character to remove.
         */
        public static String arrayString(String[] permissions) {
            if (permissions == null || permissions.length == 0) return "";
            StringBuffer buffer = new StringBuffer();
            for (String permission : permissions) {
                buffer.append(permission).append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        }

        /**
         * Returns null for any code with no constant, including CODE_MULTI_PERMISSION.
         */
        public static String getNameByCode(int code) {
            for (Permission permission : values()) {
                if (permission.permissionCode == code) {
                    return permission.getPermission();
                }
            }
            return null;
        }

        /**
         * A null name returns null, since equals(null) is false for every constant.
         */
        public static Permission valuesOf(String permissionName) {
            for (Permission permission : values()) {
                if (permission.permissionName.equals(permissionName)) {
                    return permission;
                }
            }
            return null;
        }

        /**
         * requestPermission(Activity, int, PermissionGrant) relies on this null result to report a
         * denial for unknown codes.
         */
        public static Permission valuesOf(int code) {
            for (Permission permission : values()) {
                if (permission.permissionCode == code) {
                    return permission;
                }
            }
            return null;
        }

        /**
         * Keeps input order and duplicates; null, empty or unmatched names are dropped, so the
         * result can be shorter than the input. The input array itself must not be null, because
         * the for-each loop dereferences it.
         */
        public static Permission[] subValues(String[] permissions) {
            List<Permission> permissionList = new ArrayList<>();
            for (String permissionName : permissions) {
                if (permissionName != null && permissionName.length() != 0) {
                    for (Permission permission : values()) {
                        if (permission.permissionName.equals(permissionName)) {
                            permissionList.add(permission);
                            break;
                        }
                    }
                }
            }
            return permissionList.toArray(new Permission[permissionList.size()]);
        }
    }

    /**
     * isDestroyed exists only from API 17, so on older devices only null and isFinishing are
     * checked.
     */
    private static boolean isActivityAlive(Activity activity) {
        return !(activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()));
    }

    /**
     * Determine if the calling process/uid(package) has the given permission granted.
     */
    public static int checkSelfPermission(Context context, Permission permission) {
        // A null constant is reported as denied rather than passed on.
        if (permission == null) return PackageManager.PERMISSION_DENIED;
        return checkSelfPermission(context, permission.getPermission());
    }

    /**
     * Reports PERMISSION_DENIED for a null context, a null or empty name, or any RuntimeException
     * thrown while checking. Below API 23 permissions are granted at install time, so every
     * permission counts as granted there.
     */
    public static int checkSelfPermission(Context context, String permission) {
        try {
            if (context == null || permission == null || permission.length() == 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return PackageManager.PERMISSION_GRANTED;
            }
            if (CommonUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.M) {
                // targetSdk低于M时通过PermissionChecker检查
                return PermissionChecker.checkSelfPermission(context, permission);
            } else {
                // Apps targeting API 23 or later get the plain runtime grant state.
                return ActivityCompat.checkSelfPermission(context, permission);
            }
        } catch (RuntimeException e) {
            LogUtil.e("RuntimeException:" + e.getMessage());
            return PackageManager.PERMISSION_DENIED;
        }
    }

    public interface PermissionGrant {
        // permission:null 代表grantedPermissions 0
        void onPermissionGranted(int requestCode, Permission... grantedPermissions);
    }

    public interface PermissionDeny {
        // 返回true表示已自行处理，不再弹出设置提示
        boolean onPermissionDenied(int requestCode, String... deniedPermissions);
    }

    /**
     * 请求权限
     */
    public static int requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        // Maps the code through valuesOf; an unknown code yields null, which the next overload
        // turns into PERMISSION_DENIED.
        return requestPermission(activity, Permission.valuesOf(requestCode), permissionGrant);
    }

    /**
     * Returns the grant state read before any request is made, so PERMISSION_DENIED only means
     * "not granted yet". The user's answer arrives later through requestPermissionsResult. The
     * grant callback is called here only when the permission is already granted.
     */
    public static int requestPermission(Activity activity, Permission permission, PermissionGrant permissionGrant) {
        if (!isActivityAlive(activity) || permission == null) return PackageManager.PERMISSION_DENIED;
        LogUtil.i("requestPermission requestCode:" + permission.getCode());
        // Rejects codes outside 0..23 so that the result can later be routed by the same range
        // check in requestPermissionsResult.
        if (permission.getCode() < 0 || permission.getCode() >= Permission.values().length) {
            LogUtil.w("requestPermission illegal requestCode:" + permission.getCode());
            return PackageManager.PERMISSION_DENIED;
        }
        final String requiredPermission = permission.getPermission();
        int checkSelfPermission = checkSelfPermission(activity, permission.getPermission());
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            LogUtil.i("ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            // Liveness is checked again just before any dialog or system request is started.
            if (!isActivityAlive(activity)) {
                return checkSelfPermission;
            }
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after "don't ask again"; handleNeverAgain separates these two cases using
            // PermissionHelper's first-request flag. True means an earlier plain denial, so the
            // system prompt is shown directly.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, requiredPermission)) {
                LogUtil.i("requestPermission shouldShowRequestPermissionRationale");
                // This hint is filled with the enum constant name (for example "CAMERA"), not with
                // the group label.
                final String message = String.format(PERMISSION_HINT, permission.name());
                handleNeverAgain(activity, true, message, new String[]{requiredPermission}, permission.getCode());
            } else {
                LogUtil.d("requestPermission else");
                doRequest(activity, new String[]{requiredPermission}, permission.getCode());
            }
        } else {
            LogUtil.d("ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
            if (permissionGrant != null) {
                permissionGrant.onPermissionGranted(permission.getCode(), permission);
            }
        }
        return checkSelfPermission;
    }

    /**
     * Same as the full overload with no deny callback, so every denial falls through to the
     * settings hint.
     */
    public static boolean requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant permissionGrant) {
        return requestPermissionsResult(activity, requestCode, permissions, grantResults, permissionGrant, null);
    }

    /**
     * Returns true only for a full grant. A false result is also returned for a dead activity,
     * null arrays or an out-of-range code, and in those cases no callback runs.
     */
    public static boolean requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant permissionGrant, final PermissionDeny permissionDeny) {
        if (!isActivityAlive(activity) || permissions == null || grantResults == null) return false;
        LogUtil.d("requestPermissionsResult requestCode:" + requestCode);
        if (requestCode == CODE_MULTI_PERMISSION) {
            return requestMultiResult(activity, requestCode, permissions, grantResults, permissionGrant, permissionDeny);
        } else {
            if (requestCode < 0 || requestCode >= Permission.values().length) {
                LogUtil.w("requestPermissionsResult illegal requestCode:" + requestCode);
                return false;
            }
            LogUtil.i("onRequestPermissionsResult requestCode:" + requestCode + ",permissions:" + permissions.toString() +
                    ",grantResults:" + grantResults.toString() + ",length:" + grantResults.length);
            // PERMISSION_GRANTED is 0, so a result of {0} is a grant. {-1}, or an empty array when
            // the system dialog was interrupted, takes the deny path.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("onRequestPermissionsResult PERMISSION_GRANTED");
                if (permissionGrant != null) {
                    // No constants are passed, so the callback receives an empty varargs array.
                    permissionGrant.onPermissionGranted(requestCode);
                }
                return true;
            } else {
                LogUtil.i("onRequestPermissionsResult PERMISSION NOT GRANTED");
                // The deny callback receives only the code with an empty names array; returning
                // true suppresses the settings hint.
                boolean isInterrupt = permissionDeny != null && permissionDeny.onPermissionDenied(requestCode);
                if (!isInterrupt) {
                    final String message = String.format(PERMISSION_HINT, getPermissionDesc(permissions));
                    // Passing true makes the user see the hint dialog before being sent to the
                    // settings page.
                    openSettingActivity(activity, message, true, requestCode, permissions);
                }
                return false;
            }
        }
    }

    /**
     * 多权限申请
     */
    public static void requestMultiPermissions(Activity activity, final PermissionGrant permissionGrant) {
        // Requests all declared permissions.
        requestMultiPermissions(activity, permissionGrant, Permission.names());
    }

    public static void requestMultiPermissions(Activity activity, final PermissionGrant permissionGrant,
                                               String... permissions) {
        // Public callers always allow the hint dialog. The retry from requestMultiResult passes
        // false so that a second denial goes straight to settings without another prompt.
        requestMultiPermissions(activity, permissionGrant, true, permissions);
    }

    private static void requestMultiPermissions(Activity activity, final PermissionGrant permissionGrant, boolean canShowDialog,
                                                String... permissions) {
        if (!isActivityAlive(activity)) return;
        // With false, collects not-granted permissions whose rationale flag is false (never asked
        // yet, or "don't ask again"). With true, collects those that were denied earlier and still
        // show a rationale. Granted permissions appear in neither list.
        final ArrayList<String> permissionsList = getNoGrantedPermission(activity, permissions, false);
        final ArrayList<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, permissions, true);
        if (permissionsList == null || shouldRationalePermissionsList == null)
            return;
        LogUtil.d("requestMultiPermissions permissionsList:" + permissionsList.size() + ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());
        // Both lists are also empty when every given name is null or empty. The callback then
        // receives code 100 and no constants.
        if (permissionsList.size() == 0 && shouldRationalePermissionsList.size() == 0) {//全部已授予
            if (permissionGrant != null) {
                permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
            }
        } else {
            // Looks for registered PermissionHelper requests with code 100 and an identical array.
            // With none, only the not-granted subset is requested. With one, the full original
            // array is reused so the later lookup by Arrays.equals still matches the entry.
            List<PermissionHelper.PermissionRequest> list = getGrantedCallback(activity, CODE_MULTI_PERMISSION, permissions, false);
            if (list.isEmpty()) {
                // Permissions without a rationale take priority: when any exist, the ones still
                // showing a rationale are left out of this pass.
                if (permissionsList.size() > 0) {
                    // Only the first such permission's group label appears in the hint.
                    String message = String.format(PERMISSION_HINT, getPermissionDesc(new String[]{permissionsList.get(0)}));
                    handleNeverAgain(activity, canShowDialog, message, permissionsList.toArray(new String[permissionsList.size()]), CODE_MULTI_PERMISSION);
                    LogUtil.d("showMessageOKCancel requestPermissions");
                } else if (shouldRationalePermissionsList.size() > 0) {
                    doRequest(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), CODE_MULTI_PERMISSION);
                    LogUtil.d("shouldRationalePermissionsList requestPermissions");
                }
            } else {
                // With a registered request, the whole array goes to handleNeverAgain only when
                // none of its permissions shows a rationale; otherwise the system prompt is
                // requested directly.
                if (shouldRationalePermissionsList.size() == 0) {
                    String message = String.format(PERMISSION_HINT, getPermissionDesc(permissions));
                    handleNeverAgain(activity, canShowDialog, message, permissions, CODE_MULTI_PERMISSION);
                } else {
                    doRequest(activity, permissions, CODE_MULTI_PERMISSION);
                }
            }
        }
    }

    /**
     * The openSettingActivity flag is passed on unchanged; false skips the hint and opens settings
     * at once.
     */
    private static void handleNeverAgain(Activity activity, boolean openSettingActivity, String message, String[] permissions, int code) {
        LogUtil.i("handleNeverAgain");
        if (!isActivityAlive(activity) || permissions == null || permissions.length == 0) return;
        // 首次申请且targetSdk>=23时直接申请，否则引导到设置页
        PermissionHelper permissionHelper = PermissionHelper.getInstance(activity);
        if (permissionHelper.isFirstRequestPermission() && CommonUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M) {
            // A rationale flag of false on a first request does not mean "don't ask again", so the
            // system prompt is used.
            doRequest(activity, permissions, code);
        } else {
            LogUtil.i("openSettingActivity");
            openSettingActivity(activity, message, openSettingActivity, code, permissions);
        }
    }

    /**
     * An empty array is a no-op, and a null array throws when its length is read. If
     * requestPermissions throws, the exception is logged and swallowed, so no result callback will
     * follow.
     */
    private static void doRequest(Activity activity, String[] permissions, int code) {
        if (!isActivityAlive(activity) || permissions.length == 0) return;
        LogUtil.i("ActivityCompat.requestPermissions：" + Arrays.toString(permissions));
        try {
            ActivityCompat.requestPermissions(activity, permissions, code);
        } catch (Exception e) {
            LogUtil.e("requestPermissions failed:" + e.getMessage());
        }
    }

    /**
     * permissions and grantResults are parallel arrays and must have equal, non-zero lengths. The
     * batch counts as granted only when every entry is PERMISSION_GRANTED.
     */
    private static boolean requestMultiResult(Activity activity, int requestCode, final String[] permissions, final int[] grantResults, final PermissionGrant permissionGrant,
                                              final PermissionDeny permissionDeny) {
        if (!isActivityAlive(activity) || permissions == null || grantResults == null) return false;
        if (permissions.length == 0 || grantResults.length == 0) {
            return false;
        }
        if (permissions.length != grantResults.length) {
            LogUtil.w("requestMultiResult permissions and grantResults length mismatch");
            return false;
        }
        LogUtil.d("onRequestPermissionsResult permissions length:" + permissions.length);
        Map<String, Integer> perms = new HashMap<>();
        final ArrayList<String> notGrantedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            LogUtil.d("permissions: [i]:" + i + ", permissions[i]" + permissions[i] +
                    ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permissions[i]);
            }
        }
        if (notGrantedPermissions.size() == 0) {
            // 所有权限都申请成功
            if (permissionGrant != null) {
                // Passes the constants for the reported names; names not in the enum are left out.
                permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION, Permission.subValues(permissions));
            }
            return true;
        } else {
            boolean deny = false;
            if (permissionDeny != null) {
                // The deny callback sees only the names that were not granted, in the order the
                // system reported them.
                deny = permissionDeny.onPermissionDenied(CODE_MULTI_PERMISSION, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]));
                LogUtil.i("回调失败权限：" + deny);
            }
            if (!deny) {
                LogUtil.i("requestMultiResult isInterrupt");
                // When a denial dialog is already up on a live activity, later denials return
                // false without any prompt.
                if (isShowDialog && isActivityAlive(dialogActivity.get()))/*防止重复弹框*/ return false;
                // The flag and activity are set before the dialog is posted, because
                // showMessageOKCancel shows it later on the UI thread; a second result arriving in
                // between already sees the guard.
                isShowDialog = true;
                dialogActivity = new WeakReference<>(activity);
                final String message = String.format(PERMISSION_HINT, getPermissionDesc(notGrantedPermissions.toArray(new String[notGrantedPermissions.size()])));
                // The positive button clears the flag and retries with canShowDialog false.
                // Permissions still blocked without a rationale then go straight to settings,
                // unless this is a first request with targetSdk 23 or higher.
                showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isShowDialog = false;
                                dialog.dismiss();
                                // Makes the same choice as requestMultiPermissions: with no
                                // registered request it retries only the denied names, otherwise
                                // the full array so the entry still matches.
                                List<PermissionHelper.PermissionRequest> list = getGrantedCallback(activity, CODE_MULTI_PERMISSION, permissions, false);
                                if (list.isEmpty()) {
                                    String[] notGrantedArray = new String[notGrantedPermissions.size()];
                                    requestMultiPermissions(activity, permissionGrant, false, notGrantedPermissions.toArray(notGrantedArray));
                                } else {
                                    requestMultiPermissions(activity, permissionGrant, false, permissions);
                                }
                            }
                        }
                        , getTipCancelCallback(activity, requestCode, permissions));
            } else {
                return false;
            }
            // Returns false both when a dialog was posted and when none was shown, so the caller
            // cannot tell the two apart.
            return false;
        }
    }

    /**
     * When openSettingActivity is false, the hint is skipped and the settings page opens directly.
     * When it is true, the dialog's positive button opens settings and the negative button, if
     * any, comes from getTipCancelCallback.
     */
    private static void openSettingActivity(Activity activity, String message, boolean openSettingActivity, final int code, final String[] permissions) {
        if (!isActivityAlive(activity)) {
            isShowDialog = false;
            return;
        }
        if (!openSettingActivity) {
            gotoSetting(activity);
            return;
        }
        showMessageOKCancel(activity, message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        gotoSetting(activity);
                    }
                },
                getTipCancelCallback(activity, code, permissions));
    }

    /**
     * Built before the dialog is shown and returns null when no matching request is registered.
     * Pressing cancel clears the dialog flag and fires the deny callback of each matching entry
     * with that entry's key and array.
     */
    private static DialogInterface.OnClickListener getTipCancelCallback(Context context, final int code, final String[] permissions) {
        List<PermissionHelper.PermissionRequest> list = getGrantedCallback(context, code, permissions, false);
        if (list.isEmpty()) return null;
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isShowDialog = false;
                dialog.dismiss();
                // Queries again at click time with remove set to true, so each matching entry is
                // taken out of the map and its callback fires only once.
                List<PermissionHelper.PermissionRequest> list = getGrantedCallback(context, code, permissions, true);
                for (PermissionHelper.PermissionRequest request : list) {
                    if (request.deniedCallback != null) {
                        request.deniedCallback.onPermissionDenied(request.key, request.permissionsArray);
                    }
                }
            }
        };
    }

    /**
     * An entry matches when it has the same request code, an element-wise equal array (order
     * matters: {A,B} does not match {B,A}), isForce false and a non-null permissionCallback.
     * Removal goes through the iterator, which avoids ConcurrentModificationException. A null map
     * gives an empty list.
     */
    private static List<PermissionHelper.PermissionRequest> getGrantedCallback(Context context, int requestCode, String[] permissions, boolean remove) {
        List<PermissionHelper.PermissionRequest> list = new ArrayList<>();
        PermissionHelper permissionHelper = PermissionHelper.getInstance(context);
        Map<String, PermissionHelper.PermissionRequest> map = permissionHelper.permissionRequestMap;
        if (map != null) {
            Iterator<Map.Entry<String, PermissionHelper.PermissionRequest>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PermissionHelper.PermissionRequest> next = iterator.next();
                PermissionHelper.PermissionRequest value = next.getValue();
                if (value.requestCode != requestCode) {
                    LogUtil.i("requestMultiResult requestCode 不相等，continue");
                    continue;
                }
                if (!Arrays.equals(permissions, value.permissionsArray)) {
                    LogUtil.i("requestMultiResult permissionsArray 不相等，continue");
                    continue;
                }
                if (value.isForce) {
                    LogUtil.i("requestMultiResult isForce true，continue");
                    continue;
                }
                if (value.permissionCallback != null) {
                    list.add(value);
                    if (remove) iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; liveness is checked again
     * inside the runnable because the activity may finish before it runs. The two branches differ
     * only in the negative button. Both dialogs are non-cancelable, so the user must press a
     * button, and a failed show clears isShowDialog.
     */
    private static void showMessageOKCancel(final Activity context, final String message, final DialogInterface.OnClickListener onPositiveButtonClickListener,
                                            final DialogInterface.OnClickListener onNegativeButtonClickListener) {
        if (!isActivityAlive(context)) {
            isShowDialog = false;
            return;
        }
        if (onNegativeButtonClickListener == null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityAlive(context)) {
                        isShowDialog = false;
                        return;
                    }
                    try {
                        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setMessage(message)
                                .setPositiveButton("去开启", onPositiveButtonClickListener)
                                .setCancelable(false)
                                .create()
                                .show();
                    } catch (Exception e) {
                        isShowDialog = false;
                        LogUtil.e("show permission dialog failed:" + e.getMessage());
                    }
                }
            });
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityAlive(context)) {
                        isShowDialog = false;
                        return;
                    }
                    try {
                        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                .setMessage(message)
                                .setPositiveButton("去开启", onPositiveButtonClickListener)
                                .setNegativeButton("取消", onNegativeButtonClickListener)
                                .setCancelable(false)
                                .create()
                                .show();
                    } catch (Exception e) {
                        isShowDialog = false;
                        LogUtil.e("show permission dialog failed:" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * notifyStartSetting is called before the launch. The settings page opens on this app's
     * details screen through a "package:" URI built from its own package name. A dead activity or
     * a failed launch clears isShowDialog.
     */
    private static void gotoSetting(Activity activity) {
        if (!isActivityAlive(activity)) {
            isShowDialog = false;
            return;
        }
        try {
            PermissionHelper permissionHelper = PermissionHelper.getInstance(activity);
            permissionHelper.notifyStartSetting();
            //启动当前应用设置页面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            LogUtil.d("getPackageName(): " + activity.getPackageName());
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            isShowDialog = false;
            LogUtil.e("gotoSetting failed:" + e.getMessage());
        }
    }

    /**
     * Checks every declared permission.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, boolean rationaleRemove) {
        return getNoGrantedPermission(activity, Permission.names(), rationaleRemove);
    }

    /**
     * Example: CAMERA was denied once (rationale true) and RECORD_AUDIO was never asked (rationale
     * false). rationaleRemove true gives [CAMERA] and false gives [RECORD_AUDIO]. Granted, null
     * and empty names are skipped, and a dead activity or an empty input yields an empty list,
     * never null.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, String[] permissions, boolean rationaleRemove) {
        final ArrayList<String> permissionsList = new ArrayList<>();
        if (!isActivityAlive(activity) || permissions == null || permissions.length == 0) return permissionsList;
        for (int i = 0, size = permissions.length; i < size; i++) {
            final String permission = permissions[i];
            if (permission == null || permission.length() == 0) continue;
            if (checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    LogUtil.d("shouldShowRequestPermissionRationale if");
                    if (rationaleRemove) {
                        permissionsList.add(permission);
                    }
                } else {
                    if (!rationaleRemove) {
                        permissionsList.add(permission);
                    }
                    LogUtil.d("shouldShowRequestPermissionRationale else");
                }
            }
        }
        return permissionsList;
    }

    /**
     * Maps each name to its group label, skipping unknown names, and joins the labels with commas.
     * The trailing comma is cut off, and the result is "" when no name is known.
     */
    private static String getPermissionDesc(String[] permissions) {
        if (permissions == null || permissions.length == 0) return "";
        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            Permission p = Permission.valuesOf(permission);
            if (p != null) {
                builder.append(p.permissionDesc).append(",");
            }
        }
        return builder.length() == 0 ? "" : builder.substring(0, builder.length() - 1);
    }

}
