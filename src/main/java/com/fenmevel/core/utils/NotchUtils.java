/*
 * Answers whether the screen has a notch by trying the vendor checks in turn and returning true at
 * the first hit; a null context gives false.
 */
package com.fenmevel.core.utils;

import android.content.Context;

public class NotchUtils {

    /**
     * Vendor notch checks: Huawei and vivo through ScreenUtils, OPPO by its system feature,
     * Xiaomi by the ro.miui.notch property.
     */
    public static boolean hasNotch(Context context) {
        if (context == null) {
            return false;
        }
        if (ScreenUtils.hasNotchInScreen(context) || ScreenUtils.hasNotchInScreenAtVoio(context)) {
            return true;
        }
        if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return true;
        }
        // Only the exact value "1" counts; any other value, null included, gives false.
        return "1".equals(ScreenUtils.SystemProperties.get("ro.miui.notch"));
    }
}
