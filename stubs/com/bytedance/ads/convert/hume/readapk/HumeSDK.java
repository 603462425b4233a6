// Stand-in for the BDConvert attribution SDK com.bytedance.ads.convert (not served by any registry), written from ToutiaoChannle:
// the channel id written into the APK. No package carries one here, so it is "".
package com.bytedance.ads.convert.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
