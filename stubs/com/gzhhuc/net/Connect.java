// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// the aggregator server's extra API. No network: it answers from what this stand-in holds (the signed-in user's stop
// time as sysInfo.createTime, the last reported role's create time as roleInfo.createTime).
package com.gzhhuc.net;

import android.app.Activity;

import com.gzhhuc.User;
import com.gzhhuc.entity.GameRoleInfo;
import com.gzhhuc.entity.UserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Connect {
    private static final Connect INSTANCE = new Connect();

    public static Connect getInstance() {
        return INSTANCE;
    }

    public ApiResult<JSONObject> extramsNetApi(Activity activity, String path, HashMap<String, Object> params) throws JSONException {
        UserInfo user = User.getInstance().getUserInfo();
        GameRoleInfo role = User.getInstance().getGameRoleInfo();
        JSONObject data = new JSONObject();
        if (user != null && String.valueOf(params.get("uid")).equals(user.getUID())) {
            data.put("sysInfo", new JSONObject().put("createTime", user.getStopCreateTime()));
        }
        if (role != null && String.valueOf(params.get("gameRoleID")).equals(role.getGameRoleID())) {
            data.put("roleInfo", new JSONObject().put("createTime", role.getRoleCreateTime()));
        }
        return new ApiResult<>(data);
    }
}
