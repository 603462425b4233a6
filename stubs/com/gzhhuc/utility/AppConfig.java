// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// the aggregator's settings, read from the asset gzhhuc_config.properties the app ships; an absent key reads as "".
package com.gzhhuc.utility;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppConfig {
    public static final String ASSET = "gzhhuc_config.properties";
    private static final AppConfig INSTANCE = new AppConfig();
    private volatile Properties values;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** Loads the setting once; called by the aggregator's Application and Sdk.init. */
    public synchronized void init(Context context) {
        if (values != null || context == null) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open(ASSET)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            android.util.Log.w("gzhhuc", "no " + ASSET + ": " + e);
        }
        values = p;
    }

    public String getConfigValue(String key) {
        Properties p = values;
        return p == null ? "" : p.getProperty(key, "").trim();
    }
}
