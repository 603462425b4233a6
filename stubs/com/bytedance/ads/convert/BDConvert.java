// Stand-in for the BDConvert attribution SDK com.bytedance.ads.convert (not served by any registry), written from ToutiaoChannle:
// no network: init and the report calls (event.ConvertReportHelper) are logged and recorded in events().
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

import java.util.ArrayList;
import java.util.List;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    private static final List<String> EVENTS = new ArrayList<>();

    private BDConvert() {
    }

    public void init(Context context, BDConvertConfig config, Activity activity) {
        record("init " + config);
    }

    /** Records one call; used by the report helper. */
    public static void record(String event) {
        Log.d("BDConvert", event);
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /** Test hook: the calls recorded so far, oldest first. */
    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    /** Test hook: forgets the recorded calls. */
    public static void clear() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
