/*
 * Tracks runtime permission requests by scene key in one shared map and routes the platform's
 * grant and deny results back to each caller's callbacks. A request enters through
 * requestPermission, which picks a key and may skip the request based on scene history, then goes
 * to reqPer, which stores it and asks PermissionUtils, passing the permissionGrant bridge. Results
 * come back through onRequestPermissionsResult, where PermissionUtils picks either the grant
 * bridge, which rechecks every stored request in permissionGrant, or a deny callback that walks
 * the same map. onResume runs that recheck once after notifyStartSetting has set the settings
 * flag.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that keeps pending permission requests by scene key until they are granted. It
 * re-checks them on each grant result and once after returning from settings, and drops those
 * whose activity is gone when it walks them.
 */
public class PermissionHelper {

    /**
     * Returning true stops the deny walk in onRequestPermissionsResult, so requests later in the
     * map that share a denied permission get no callback for that result.
     */
    public interface PermissionDeniedCallback {
        /**
         * return {@code true} if break this caller, otherwise false
         */
        boolean onPermissionDenied(String key, String... permissions);
    }

    /**
     * Receives the scene key and the request's permission names; for a stored request it fires at
     * most once, because permissionGrant removes the entry right after calling it.
     */
    public interface PermissionGrantedCallback {
        void onPermissionGranted(String key, String... permissions);
    }

    /**
     * Keyed by scene key, so a new request with an existing key replaces the old one and its
     * callbacks through put. The concurrent map lets the walks remove entries through their
     * iterators.
     */
    public Map<String, PermissionRequest> permissionRequestMap;
    /**
     * Preference key that requestPermission and isFirstRequestPermission read with a default of
     * true.
     */
    private static final String KEY_FIRST_REQUEST = "yj_first_request";
    private PermissionUtils.PermissionGrant permissionGrant;

    private static PermissionHelper singleton;

    /**
     * Request code that onResume passes to permissionGrant; it matches every stored request, so
     * any request that is now fully granted fires, whatever its own code.
     */
    private static final int PERMISSION_RESUME = -11239;

    private Context mContext;

    private Activity activity;

    /**
     * Set by notifyStartSetting and cleared by the next onResume, so the recheck after settings
     * runs only once.
     */
    private boolean gotoSetting = false;

    class PermissionRequest {
        int requestCode;
        PermissionUtils.Permission[] permissions;
        String[] permissionsArray;
        int[] grantArray;
        PermissionGrantedCallback permissionCallback;
        PermissionDeniedCallback deniedCallback;
        Activity activity;
        boolean isForce = true;
        String key;

        /**
         * Builds the name array and a grantArray of the same length, which getResult fills in
         * later. A single permission uses its own code as requestCode, while two or more share
         * CODE_MULTI_PERMISSION. A multi result code therefore matches every multi request in
         * permissionGrant.
         */
        private PermissionRequest(String key, PermissionUtils.Permission[] permissions,
                                  PermissionGrantedCallback permissionCallback, PermissionDeniedCallback deniedCallback) {
            this.key = key;
            this.permissions = permissions;
            this.permissionCallback = permissionCallback;
            this.deniedCallback = deniedCallback;
            this.permissionsArray = PermissionUtils.Permission.names(this.permissions);
            grantArray = new int[this.permissions.length];
            requestCode = PermissionUtils.CODE_MULTI_PERMISSION;
            if (this.permissions.length == 1) {
                this.requestCode = (permissions[0].getCode());
            }
        }

        public PermissionRequest(String key, PermissionGrantedCallback permissionCallback,
                                 PermissionDeniedCallback deniedCallback, String permission) {
            this(key, PermissionUtils.Permission.valuesOf(permission), permissionCallback, deniedCallback);
        }

        public PermissionRequest(String key, PermissionGrantedCallback permissionCallback,
                                 PermissionDeniedCallback deniedCallback, String... permission) {
            this(key, PermissionUtils.Permission.subValues(permission), permissionCallback, deniedCallback);
        }


        private PermissionRequest(String key, PermissionUtils.Permission permission,
                                  PermissionGrantedCallback permissionCallback, PermissionDeniedCallback deniedCallback) {
            this(key, new PermissionUtils.Permission[]{permission}, permissionCallback, deniedCallback);
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }


        public void setForce(boolean force) {
            this.isForce = force;
        }

        /**
         * Checks every permission without stopping at the first denial, so grantArray holds one
         * status per entry in the same order as permissionsArray. Returns true only if all are
         * granted, and true for an empty array.
         */
        boolean getResult(Context context) {
            boolean result = true;
            int i = 0;
            for (PermissionUtils.Permission per : permissions) {
                int res = PermissionUtils.checkSelfPermission(context, per.getPermission());
                result = (result && res == PackageManager.PERMISSION_GRANTED);
                grantArray[i] = res;
                i++;
            }
            return result;
        }

    }

    /**
     * isDestroyed exists only from API 17, hence the version guard; on older releases only null
     * and finishing count as dead.
     */
    private static boolean isActivityAlive(Activity activity) {
        return !(activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()));
    }

    /**
     * The context from the first call builds the instance; contexts passed in later calls are
     * ignored.
     */
    public static PermissionHelper getInstance(Context context) {
        synchronized (PermissionHelper.class) {
            if (singleton == null) {
                singleton = new PermissionHelper(context);
            }
        }
        return singleton;
    }


    private PermissionHelper(Context context) {
        // Keeps the application context so the singleton holds no activity; getResult checks run
        // against it.
        mContext = context.getApplicationContext();
        permissionRequestMap = new ConcurrentHashMap<>();
        // Bridge for PermissionUtils: the granted code is forwarded, the listed permissions are
        // ignored, and the whole map is re-evaluated.
        permissionGrant = new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode, PermissionUtils.Permission... permissions) {
                permissionGrant(requestCode);
            }
        };
    }


    /**
     * Re-evaluates each stored request against the current grant state, not against the
     * permissions just reported.
     */
    private void permissionGrant(int requestCode) {
        Iterator<Map.Entry<String, PermissionRequest>> it = this.permissionRequestMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PermissionRequest> entry = it.next();
            PermissionRequest request = entry.getValue();
            // A request whose screen is gone is dropped, with no callback.
            if (!isActivityAlive(request.activity)) {
                it.remove();
                continue;
            }
            boolean result = request.getResult(mContext);
            if (result) {
                // Example: request A is CAMERA alone with its own code, and request B holds two
                // permissions under the multi code. A result with A's code fires A if it is fully
                // granted, but B stays stored even if granted until a multi code or
                // PERMISSION_RESUME arrives.
                if (request.permissionCallback != null && (requestCode == PERMISSION_RESUME || requestCode == request.requestCode)) {
                    request.permissionCallback.onPermissionGranted(request.key, request.permissionsArray);
                    it.remove();
                }
            } else {
                LogUtil.w("PermissionRequest Denied:" + entry.getKey());
                // Replays a denied request as a result built from its own code and the statuses
                // getResult just stored, so PermissionUtils can route it to the deny walk.
                onRequestPermissionsResult(request.activity,request.requestCode,request.permissionsArray,request.grantArray);
            }
            LogUtil.i("PermissionRequest:" + entry.getKey() + ", result:" + result);
        }
    }


    public void requestPermission(Activity activity, PermissionGrantedCallback permissionCallback, String... permission) {
        requestPermission(activity, null, permissionCallback, permission);
    }

    public void requestPermission(Activity activity, String key, PermissionGrantedCallback permissionCallback, String... permission) {
        requestPermission(activity, key, permissionCallback, null, permission);
    }

    public void requestPermission(Activity activity, String key, PermissionGrantedCallback permissionCallback,
                                  PermissionDeniedCallback deniedCallback, String... permission) {
        // Until the preferences finish initializing, no system dialog is shown; the current state
        // is reported at once instead.
        if (!YLSharePreferences.isInitFinish) {
            notifyPermissionByCurrentState(activity, key, permissionCallback, deniedCallback, permission);
        } else {
            // The stored flag goes into the firstRequestPermission slot, and isInitFinish, true on
            // this branch, fills isForce, so this path skips the scene check.
            boolean isForce = YLSharePreferences.get(mContext, KEY_FIRST_REQUEST, true);
            requestPermission(activity, key, isForce, YLSharePreferences.isInitFinish, permissionCallback, deniedCallback, permission);
        }
    }

    /**
     * 延迟初始化的场景下，避免请求权限导致的错误提示。
     */
    private void notifyPermissionByCurrentState(Activity activity, String key, PermissionGrantedCallback permissionCallback,
                                                PermissionDeniedCallback deniedCallback, String... permission) {
        // The default key is the activity's simple class name followed by the code that
        // PermissionUtils builds for the list; with a dead activity the key stays empty.
        if (TextUtils.isEmpty(key) && isActivityAlive(activity)) {
            key = activity.getClass().getSimpleName() + PermissionUtils.Permission.code(permission);
        }
        PermissionRequest request = new PermissionRequest(key, permissionCallback, deniedCallback, permission);
        // An empty or unrecognised permission list counts as granted; otherwise only the present
        // grant state decides, and no dialog is shown.
        if (request.permissions == null || request.permissions.length == 0
                || request.permissionsArray == null || request.permissionsArray.length == 0
                || request.getResult(mContext)) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted(key, request.permissionsArray);
            }
        } else {
            LogUtil.w("permission request ignored before sdk init:" + key);
            if (deniedCallback != null) {
                deniedCallback.onPermissionDenied(key, request.permissionsArray);
            }
        }
    }

    /**
     * 请求权限，没有权限时根据逻辑来请求系统权限
     *
     * @param activity           当前页面实例
     * @param isForce            {@code true}总是请求， {@code false}由该场景的请求记录决定是否允许再次请求
     * @param permission         需要请求的权限列表
     * @param permissionCallback 请求权限回调
     */
    public void requestPermission(Activity activity, String key, boolean firstRequestPermission, boolean isForce,
                                  PermissionGrantedCallback permissionCallback,
                                  PermissionDeniedCallback deniedCallback, String... permission) {
        // With no key and a dead activity, the call returns without any callback.
        if (TextUtils.isEmpty(key)) {
            if (!isActivityAlive(activity)) {
                return;
            }
            key = activity.getClass().getSimpleName() + PermissionUtils.Permission.code(permission);
        }
        String permissionKey = key;
        // When not forced and the scene history disallows a new request, the granted callback
        // still fires with the raw names, and no permission check is made first.
        if (!isForce && !YLSharePreferences.checkSceneRequestEnable(activity, permissionKey)) {
            LogUtil.i("this scene:" + permissionKey + " not need to request permission");
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted(permissionKey, permission);
            }
            return;
        }
        // The scene time and first-request flag are saved before reqPer runs, even if reqPer then
        // returns because the activity is gone.
        YLSharePreferences.saveSceneReqTime(activity, permissionKey);
        YLSharePreferences.save(mContext, KEY_FIRST_REQUEST, firstRequestPermission);
        LogUtil.i("requestPermission,isForce:" + isForce + ",key:" + permissionKey);
        reqPer(activity, permissionKey, isForce, permissionCallback, deniedCallback, permission);
    }

    private void reqPer(Activity activity, String permissionKey, boolean isForce,
                        PermissionGrantedCallback permissionCallback,
                        PermissionDeniedCallback deniedCallback, String... permission) {
        if (!isActivityAlive(activity)) {
            return;
        }
        PermissionRequest request = new PermissionRequest(permissionKey, permissionCallback, deniedCallback, permission);

        // Nothing recognised to ask for, so the request is treated as granted at once and is not
        // stored.
        if (request.permissions == null || request.permissions.length == 0
                || request.permissionsArray == null || request.permissionsArray.length == 0) {
            if (permissionCallback != null) {
                permissionCallback.onPermissionGranted(permissionKey, permission);
            }
        } else {
            request.setActivity(activity);
            request.setForce(isForce);
            // Stored before the platform request so the walks in permissionGrant and the deny
            // callback can find it.
            permissionRequestMap.put(permissionKey, request);
            if (request.permissions.length == 1) {
                PermissionUtils.requestPermission(activity, request.permissions[0], permissionGrant);
            } else {
                PermissionUtils.requestMultiPermissions(activity, permissionGrant, PermissionUtils.Permission.names(request.permissions));
            }
        }
    }


    /**
     * Read-and-clear: returns the stored flag, which is true if it was never saved, then saves
     * false. A second call returns false unless requestPermission saved true in the meantime.
     */
    boolean isFirstRequestPermission() {
        boolean result = YLSharePreferences.get(mContext, KEY_FIRST_REQUEST, true);
        YLSharePreferences.save(mContext, KEY_FIRST_REQUEST, false);
        return result;
    }


    /**
     * 判断是否拥有权限
     *
     * @param permission 权限
     * @return {@code true}       有权限；{@code false} 没有权限
     */
    public boolean hasPermission(Context context, String permission) {
        int result = PermissionUtils.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否拥有权限
     *
     * @param permissions 权限列表
     * @return {@code true}       有权限；{@code false} 没有权限
     */
    public boolean hasPermission(Context context, String... permissions) {
        // An empty or null list counts as held. The loop stops at the first denial: for {A
        // granted, B denied, C}, it returns false without checking C.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean result = true;
        for (String permissionItem : permissions) {
            int res = PermissionUtils.checkSelfPermission(context, permissionItem);
            result = res == PackageManager.PERMISSION_GRANTED;
            if (!result) {
                break;
            }
        }
        return result;
    }


    /**
     * 在Activity当中需要重写该方法，然后直接调用这个方法，就可以处理具体业务逻辑
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for a dead activity or with null arrays are dropped, as are results while no
        // request is stored.
        if (!isActivityAlive(activity) || permissions == null || grantResults == null) {
            return;
        }
        Map<String, PermissionRequest> permissionRequestMap = this.permissionRequestMap;
        if (permissionRequestMap == null || permissionRequestMap.size() == 0) {
            return;
        }
        // For each live request, intersects the denied names with the request's names, and calls
        // back only with the overlap. Example: a request for {A, B} with {B, C} denied gets a
        // callback with {B}; a request for {D} gets nothing.
        PermissionUtils.PermissionDeny denyCallback = new PermissionUtils.PermissionDeny() {
            @Override
            public boolean onPermissionDenied(int requestCode, String... permissions) {
                LogUtil.w("requestCode Denied:" + requestCode);
                Iterator<Map.Entry<String, PermissionRequest>> it = permissionRequestMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, PermissionRequest> entry = it.next();
                    PermissionRequest request = entry.getValue();
                    if (request == null || request.permissionsArray == null) {
                        continue;
                    }
                    if (!isActivityAlive(request.activity)) {
                        it.remove();
                        continue;
                    }
                    // Copies are needed because Arrays.asList is fixed-size and retainAll changes
                    // the list.
                    List<String> requestPermission = new ArrayList<>(Arrays.asList(request.permissionsArray));
                    List<String> deniedPermi = new ArrayList<>(Arrays.asList(permissions));
                    deniedPermi.retainAll(requestPermission);
                    if (deniedPermi.size() > 0) {
                        boolean result = false;
                        if (request.deniedCallback != null) {
                            result = request.deniedCallback.onPermissionDenied(entry.getKey(),
                                    deniedPermi.toArray(new String[deniedPermi.size()]));
                        }
                        if (result) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        // PermissionUtils decides from the codes and results whether the grant bridge or
        // denyCallback runs.
        PermissionUtils.requestPermissionsResult(activity, requestCode, permissions, grantResults, permissionGrant, denyCallback);
    }


    /**
     * Arms the one-time recheck that the next onResume performs.
     */
    void notifyStartSetting() {
        this.gotoSetting = true;
    }


    public void onResume(Activity activity) {
        LogUtil.i("permissionRequestMap onResume:" + gotoSetting + ",permissionRequestMap:" + permissionRequestMap.size());
        if (!gotoSetting) {
            return;
        }
        // The flag is cleared before the map check, so a trip to settings with nothing pending
        // still uses it up.
        gotoSetting = false;
        if (permissionRequestMap == null || permissionRequestMap.size() == 0) {
            return;
        }
        permissionGrant(PERMISSION_RESUME);
    }

}
