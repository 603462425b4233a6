/*
 * When a game role is set, shows a blocking AlertDialog if the current user is flagged to stop
 * role creation and the role was created after the stop time. If the trueNameCheck config value
 * contains "happilygame", both times come from a background request to /v2/sys/checkInfo.
 * Otherwise they come from the role info passed in and the user's stored stop time. params[0] must
 * be the Activity and params[1] the GameRoleInfo.
 */
package com.qk.plugin.qkfx;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.gzhhuc.User;
import com.gzhhuc.entity.GameRoleInfo;
import com.gzhhuc.entity.UserInfo;
import com.gzhhuc.net.ApiResult;
import com.gzhhuc.net.Connect;
import com.gzhhuc.plugin.IPlugin;
import com.gzhhuc.utility.AppConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class SetGameRolePlugin  implements IPlugin {

    Handler handelHandler;
    /**
     * Stays set once the dialog has been created, so later calls skip the check in both branches.
     */
    private AlertDialog dialog = null;

    private GameRoleInfo roleInfo = null;
    private Activity activity = null;
    private UserInfo userInfo = null;
    private Connect connect = Connect.getInstance();

    @Override
    public void callPlugin(Object... params) {
        Log.d(Manager.TAG, "call SetGameRolePlugin");
        userInfo = User.getInstance().getUserInfo();
        try {
            String key = AppConfig.getInstance().getConfigValue("trueNameCheck");
            if (key.contains("happilygame")) {
                if (userInfo != null && userInfo.isStopCreateRole() && dialog == null) {
                    activity = (Activity) params[0];
                    roleInfo = (GameRoleInfo) params[1];
                    // The request runs on a new thread, and the dialog is created back on the UI
                    // thread.
                    new Thread(new Runnable() {
                @Override
                        public void run() {
                try {
                        HashMap<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("uid", userInfo.getUID());
                        paramsMap.put("gameRoleID", roleInfo.getGameRoleID());
                        ApiResult<JSONObject> result = connect.extramsNetApi(activity, "/v2/sys/checkInfo", paramsMap);
                        Log.d(Manager.TAG, "checkInfo: " + result.getData().toString() + "  getStopCreateTime: " + userInfo.getStopCreateTime());
                        // org.json's getJSONObject throws JSONException when a key is missing, so
                        // that case ends in the catch below and no dialog is shown.
                        JSONObject sysInfo = result.getData().getJSONObject("sysInfo");
                        JSONObject sysRole = result.getData().getJSONObject("roleInfo");
                        if (sysInfo != null && sysRole != null) {
                        // Both times are parsed as int and then widened to long. A non-numeric
                        // value or one outside int range throws NumberFormatException and is
                        // caught below.
                        long crtime = Integer.parseInt(sysRole.getString("createTime"));
                    long stopCreateTime = Integer.parseInt(sysInfo.getString("createTime"));
                    // A role created after the stop time triggers the blocking dialog
                    if (crtime > stopCreateTime) {
                            activity.runOnUiThread(new Runnable() {
                        @Override
                                public void run() {
                                    if (dialog != null) return; // an earlier request already showed it
                                    dialog = new AlertDialog(activity);
                                    dialog.show();
                                        }
                                    });
                                    }
                                }
                            } catch (Exception e) {
                        // Any failure of the request or of parsing is only logged, and the user is
                        // not blocked.
                        e.printStackTrace();
                        Log.d(Manager.TAG, "request erro ");
                                    }
                                }
                    }).start();
                } else {
                    // Logs why the check was skipped: the user info is missing or the stop flag is
                    // false. A call made after the dialog was shown also reaches this branch and
                    // logs a flag of true.
                    if (userInfo == null) {
                        Log.d(Manager.TAG, "userInfo = null ");
                    } else {
                        Log.d(Manager.TAG, "userInfo.isStopCreateRole()  " + userInfo.isStopCreateRole());
                    }
                }
            } else {
        // Without the config marker, the times come from the passed role info and the user's stop
        // time, and no request is made.
        if (userInfo != null && userInfo.isStopCreateRole() && dialog == null) {
            activity = (Activity) params[0];
            roleInfo = (GameRoleInfo) params[1];
            // A null or empty create time is logged as missing data and never reaches the parse.
            if (activity != null && roleInfo != null && !(roleInfo.getGameRoleID() == null) && !(roleInfo.getRoleCreateTime() == null) && !roleInfo.getRoleCreateTime().equals("")) {
            long crtime = Integer.parseInt(roleInfo.getRoleCreateTime());
            long stopCreateTime = Integer.parseInt(userInfo.getStopCreateTime());

                Log.d(Manager.TAG, "禁止时间   stopCreateTime： " + stopCreateTime + "  创角时间： " + crtime);
            // Example: a role created at 1000 with a stop time of 900 shows the dialog; equal
            // times do not.
            if (crtime > stopCreateTime) {
                    activity.runOnUiThread(new Runnable() {
                @Override
                            public void run() {
                    // The dialog field is assigned only when this runnable runs on the UI thread,
                    // so it stays null until then.
                    dialog = new AlertDialog(activity);
                            dialog.show();
                                }
                            });
                            }
                        } else {
                Log.d(Manager.TAG, "无法获取到roleInfo中的数据");
                        }
                    } else {
    // Reached when the user info is missing, the user is not flagged, or the dialog has already
    // been created.
    Log.e(Manager.TAG, "erro ");
                    }
            }
        } catch (Exception e) {
            // Catches a failed parse of either time, as well as a wrong type or a missing entry in
            // params.
            Log.d(Manager.TAG, "解析createTime失败");
            e.printStackTrace();
        }

    }
}
