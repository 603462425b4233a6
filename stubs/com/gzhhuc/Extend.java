// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// the channel's extra functions; this stand-in channel supports none. Its channel type is "channelType" in AppConfig.
package com.gzhhuc;

import android.app.Activity;

import com.gzhhuc.utility.AppConfig;

public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public boolean isFunctionSupported(int functionType) {
        return false;
    }

    public void callFunction(Activity activity, int functionType) {
    }

    public int getChannelType() {
        try {
            return Integer.parseInt(AppConfig.getInstance().getConfigValue("channelType"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
