// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// login succeeds with a user made for this device (an id generated once and kept in SharedPreferences, a fresh
// token per login) unless a test has asked for the next login to be cancelled; logout succeeds. Answers are
// posted once to the registered notifier on the main thread. A reported role goes to the SET_GAME_ROLE plugin.
package com.gzhhuc;

import android.app.Activity;
import android.content.SharedPreferences;

import com.gzhhuc.entity.GameRoleInfo;
import com.gzhhuc.entity.UserInfo;
import com.gzhhuc.notifier.LoginNotifier;
import com.gzhhuc.notifier.LogoutNotifier;
import com.gzhhuc.plugin.PluginManager;
import com.gzhhuc.plugin.PluginNode;
import com.gzhhuc.utility.AppConfig;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();
    private static volatile boolean nextLoginCancel;
    private volatile UserInfo userInfo;
    private volatile GameRoleInfo gameRoleInfo;

    public static User getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next login answers LoginNotifier.onCancel instead of succeeding. */
    public static void setNextLoginCancel(boolean cancel) {
        nextLoginCancel = cancel;
    }

    public void login(Activity activity) {
        final LoginNotifier notifier = Platform.getInstance().loginNotifier;
        if (nextLoginCancel) {
            nextLoginCancel = false;
            if (notifier != null) {
                Sdk.post(notifier::onCancel);
            }
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("gzhhuc_user", Activity.MODE_PRIVATE);
        String deviceId = sp.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("device_id", deviceId).apply();
        }
        final UserInfo user = new UserInfo(deviceId, "qk_" + deviceId.substring(0, 8), UUID.randomUUID().toString());
        userInfo = user;
        if (notifier != null) {
            Sdk.post(() -> notifier.onSuccess(user));
        }
    }

    public void logout(Activity activity) {
        userInfo = null;
        final LogoutNotifier notifier = Platform.getInstance().logoutNotifier;
        if (notifier != null) {
            Sdk.post(notifier::onSuccess);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /** The last role reported; the stand-in server (net.Connect) answers with it. */
    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        gameRoleInfo = roleInfo;
        AppConfig.getInstance().init(activity.getApplicationContext());
        PluginManager.getInstance().callPlugin(PluginNode.SET_GAME_ROLE, activity, roleInfo);
    }
}
