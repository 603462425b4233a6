/*
 * Wraps Android runtime-permission checks and requests in static helpers, and sorts results into
 * the three outcomes of PermissionCheckCallBack: granted, turned down, or turned down with
 * don't-ask. Each public path first checks that the activity is non-null, not finishing and not
 * destroyed, and treats a dead activity as invalid input. Two preference flags from
 * SharedPreferencesUtil gate requests, so SharedPreferencesUtil.init must run before them. The
 * four-argument requestPermission stores a BaseMethodPasser in a static field, and
 * requestPermissionCallBack(code) later reports the outcome to that same passer, so the two calls
 * must come in that order.
 */
package com.plugin.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.plugin.sdk.activity.PermissionsActivity;
import com.plugin.sdk.base.BaseMethodPasser;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Holds only one pending passer at a time. Each four-argument requestPermission call replaces
     * it, even when that call fails at once, and requestPermissionCallBack reads it without
     * clearing it.
     */
    private static BaseMethodPasser baseMethodPasser;

    /**
     * Receivers get the permissions that triggered the outcome as varargs; on invalid input the
     * don't-ask method is called with an empty array.
     */
    public interface PermissionCheckCallBack {
        void onHasPermission();
        void onUserHasAlreadyTurnedDown(String... permissions);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions);
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

    /**
     * No guard is needed here: checkMorePermissions returns an empty list on invalid input, and
     * requestMorePermissions returns at once on an empty list.
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        requestMorePermissions(activity, checkMorePermissions(activity, permissions), requestCode);
    }

    /**
     * Invalid input returns silently with no callback. The callback is called without a null
     * check, so it must be non-null whenever every permission is already granted.
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode, PermissionRequestSuccessCallBack permissionRequestSuccessCallBack) {
        if (!isActivityAlive(activity) || permissions == null || permissions.length == 0) {
            return;
        }
        List<String> needRequestPermissionList = checkMorePermissions(activity, permissions);
        if (needRequestPermissionList.size() == 0) {
            permissionRequestSuccessCallBack.onHasPermission();
        } else {
            requestMorePermissions(activity, needRequestPermissionList, requestCode);
        }
    }

    /**
     * Requests only a permission that is not yet granted. Nothing reports back when it is already
     * held.
     */
    public static void checkAndRequestPermission(final Activity activity, final String permission, final int requestCode) {
        if (!checkPermission(activity, permission)) {
            requestPermission(activity, permission, requestCode);
        }
    }

    public static void checkAndRequestPermission(final Activity activity, final String permission, final int requestCode, PermissionRequestSuccessCallBack permissionRequestSuccessCallBack) {
        if (checkPermission(activity, permission)) {
            if (permissionRequestSuccessCallBack != null) {
                permissionRequestSuccessCallBack.onHasPermission();
            }
        } else {
            requestPermission(activity, permission, requestCode);
        }
    }

    /**
     * 遍历过滤用户没授予的权限
     */
    public static List<String> checkMorePermissions(Activity activity, String[] permissions) {
        // Returns a fresh list, empty on invalid input. Empty entries are skipped and duplicates
        // are kept, so {"A", "", "B", "B"} with A granted gives [B, B].
        List<String> needRequestPermissionList = new ArrayList<>();
        if (!isActivityAlive(activity) || permissions == null || permissions.length == 0) {
            return needRequestPermissionList;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.isEmpty(permissions[i])) continue;
            if (!checkPermission(activity, permissions[i])) {
                needRequestPermissionList.add(permissions[i]);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * Picks "turned down" if any missing permission should show a rationale, and "don't ask"
     * otherwise. Before the first request the platform reports no rationale, so a permission that
     * was never asked for also lands in the don't-ask branch.
     */
    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack permissionCheckCallBack) {
        if (permissionCheckCallBack == null) {
            return;
        }
        if (!isActivityAlive(activity) || permissions == null || permissions.length == 0) {
            // Invalid input is reported as don't-ask with an empty permission array.
            permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk();
            return;
        }
        List<String> needRequestPermissionList = checkMorePermissions(activity, permissions);
        if(needRequestPermissionList.size() == 0){
            if (permissionCheckCallBack != null) {
                permissionCheckCallBack.onHasPermission();
            }
            return;
        }
        // One rationale-eligible permission decides for the whole set. For example, with A and B
        // missing and only A showing a rationale, the call is onUserHasAlreadyTurnedDown(A, B).
        boolean shouldShowRequestPermissionRationale = false;
        for(int i = 0; i < needRequestPermissionList.size(); i++){
            if(judgePermission(activity, needRequestPermissionList.get(i))){
                shouldShowRequestPermissionRationale = true;
                break;
            }
        }
        // Only the permissions that are still missing are passed on, not the full input array.
        String[] requestPermissions = new String[needRequestPermissionList.size()];
        requestPermissions = needRequestPermissionList.toArray(requestPermissions);
        if (shouldShowRequestPermissionRationale) {
            permissionCheckCallBack.onUserHasAlreadyTurnedDown(requestPermissions);
        } else {
            permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(requestPermissions);
        }
    }

    /**
     * A dead activity or an empty permission makes both checkPermission and judgePermission return
     * false, so such input is reported as don't-ask.
     */
    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack permissionCheckCallBack) {
        if (permissionCheckCallBack == null) {
            return;
        }

        if (checkPermission(activity, permission)) {
            if (permissionCheckCallBack != null) {
                permissionCheckCallBack.onHasPermission();
            }
        } else {
            if (judgePermission(activity, permission)) {
                permissionCheckCallBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * Returns false for a dead activity or an empty name, without asking the platform.
     */
    public static boolean checkPermission(Activity activity, String permission) {
        if (!isActivityAlive(activity) || TextUtils.isEmpty(permission)) {
            return false;
        }
        int permissionRequestResult = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionRequestResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    private static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }

    /**
     * Only the first result is read, so {GRANTED, DENIED} counts as success. Null or empty arrays
     * count as failure.
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only for a live activity, a non-empty name, and the platform's rationale flag;
     * any other input gives false.
     */
    public static boolean judgePermission(Activity activity, String permission) {
        if (isActivityAlive(activity) && !TextUtils.isEmpty(permission)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the reverse of the checkMorePermissions rule: a single missing permission without a
     * rationale sends the whole set to don't-ask.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack permissionCheckCallBack) {
        if (permissionCheckCallBack == null) {
            return;
        }
        // Invalid input is reported as don't-ask with no permissions attached, as in checkMorePermissions.
        if (!isActivityAlive(activity) || permissions == null || permissions.length == 0) {
            permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk();
            return;
        }

        // Re-reads the current grant state instead of taking grantResults, so a permission granted
        // meanwhile counts as held.
        List<String> needRequestPermissionList = checkMorePermissions(activity, permissions);

        if(needRequestPermissionList.size() == 0){
            permissionCheckCallBack.onHasPermission();
            return;
        }

        boolean hasDontAskPermission = false;
        for(int i = 0; i < needRequestPermissionList.size(); i++){
            if(!judgePermission(activity, needRequestPermissionList.get(i))){
                hasDontAskPermission = true;
                break;
            }
        }

        // Reports the full input array, including permissions already granted. For example, input
        // [A, B] with A granted and B lacking a rationale gives
        // onUserHasAlreadyTurnedDownAndDontAsk(A, B).
        if (hasDontAskPermission){
            permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
        } else {
            permissionCheckCallBack.onUserHasAlreadyTurnedDown(permissions);
        }
    }

    /**
     * Takes the outcome from the first grant result; on a denial it asks the platform whether a
     * rationale applies to pick between the two refusal callbacks.
     */
    public static void onRequestPermissionResult(Activity activity, String permission, int[] grantResults, PermissionCheckCallBack permissionCheckCallBack) {
        if (permissionCheckCallBack == null) {
            return;
        }

        if (isPermissionRequestSuccess(grantResults)) {
            permissionCheckCallBack.onHasPermission();
        } else {

            if (judgePermission(activity, permission)) {
                permissionCheckCallBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * The list is raw, so it must hold only Strings, or the copy into a String array throws
     * ArrayStoreException.
     */
    public static void requestMorePermissions(Activity activity, List needRequestPermissionList, int requestCode) {
        if(!isActivityAlive(activity) || needRequestPermissionList == null || needRequestPermissionList.isEmpty()) {
            return;
        }
        String[] arr = new String[needRequestPermissionList.size()];
        requestMorePermissions(activity, (String[])needRequestPermissionList.toArray(arr), requestCode);
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        if (!isActivityAlive(activity) || permissions == null || permissions.length == 0) {
            return;
        }

        // Exceptions from the request are printed and swallowed, so the caller gets no outcome for
        // that request code.
        try {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Also skips the request once permissionStatus is stored as false.
        // ImeiPermissionPasser.onFail and requestPermissionCallBack(0) both store false, so after
        // such a failure this overload stops prompting.
        if (!isActivityAlive(activity) || TextUtils.isEmpty(permission) || !SharedPreferencesUtil.getPermissionStatus()) {
            return;
        }
        try {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 适用不再提示弹窗提醒
     * @param message 不再提示弹窗文本
     */
    public static void requestPermission(Activity activity, String permission, String message, BaseMethodPasser passer) {
        // The passer is stored before any check, so every failure path below reports to it, and
        // the message text also serves as the preference key.
        baseMethodPasser = passer;
        if (!isActivityAlive(activity) || TextUtils.isEmpty(permission)) {
            if (baseMethodPasser != null) baseMethodPasser.onFail();
            return;
        }
        // Each message is used at most once: a second call with the same text goes straight to
        // onFail.
        if (SharedPreferencesUtil.getAuthorityState(message)) {
            if (baseMethodPasser != null) baseMethodPasser.onFail();
            return;
        }
        // The message is marked as shown before the launch, so a failed startActivity also uses up
        // that message.
        SharedPreferencesUtil.setAuthorityState(message);
        // Passes the message and the permission to PermissionsActivity under the extras "message"
        // and "permission".
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("permission", permission);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            if (baseMethodPasser != null) baseMethodPasser.onFail();
        }
    }

    /**
     * Code 0 stores permissionStatus as false, then calls onFail. Code 1 calls onPass, and other
     * codes do nothing. The passer stays set, so a repeated call reports again.
     */
    public static void requestPermissionCallBack(int code) {
        if (baseMethodPasser == null) return;
        switch (code) {
            case 0:
                SharedPreferencesUtil.setPermissionStatus(false);
                baseMethodPasser.onFail();
                break;
            case 1:
                baseMethodPasser.onPass();
                break;
        }
    }

    /**
     * Opens the system details screen for this app's own package, with the new-task flag. Launch
     * failures are printed and swallowed.
     */
    public static void toAppSetting(Activity activity) {
        if (!isActivityAlive(activity)) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
