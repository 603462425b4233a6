// Stand-in for the BDConvert attribution SDK com.bytedance.ads.convert (not served by any registry), written from ToutiaoChannle:
// conversion events; each call is recorded in BDConvert.events().
package com.bytedance.ads.convert.event;

import com.bytedance.ads.convert.BDConvert;

public class ConvertReportHelper {
    public static void onEventRegister(String method, boolean success) {
        BDConvert.record("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        BDConvert.record("purchase " + type + " " + name + " " + id + " " + num + " " + channel + " "
                + currency + " " + success + " " + amount);
    }
}
