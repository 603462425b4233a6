// Stand-in for the channel aggregator SDK com.gzhhuc (not served by any registry), written from the project's callers:
// the aggregator's Application; it loads the aggregator's setting (AppConfig).
package com.gzhhuc;

import android.app.Application;
import android.content.Context;

import com.gzhhuc.utility.AppConfig;

public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppConfig.getInstance().init(base);
    }
}
