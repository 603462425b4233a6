// Stand-in for the GravityEngine analytics SDK cn.gravity.android (not served by any registry), written from the project's callers:
// the start-up configuration (access token and mode).
package cn.gravity.android;

import android.content.Context;

public class GEConfig {
    public enum ModeEnum { DEBUG, NORMAL }

    final String accessToken;
    ModeEnum mode = ModeEnum.NORMAL;

    private GEConfig(String accessToken) {
        this.accessToken = accessToken;
    }

    public static GEConfig getInstance(Context context, String accessToken) {
        return new GEConfig(accessToken);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
