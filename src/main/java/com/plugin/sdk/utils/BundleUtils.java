/*
 * Reads one value from the application's manifest meta-data through the PackageManager, for ad
 * settings.
 */
package com.plugin.sdk.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class BundleUtils {

    /**
     * Ad setting from the manifest meta-data; "" when absent, never null.
     */
    public static String getADParamsValue(Activity activity, String key) {
        try {
            ApplicationInfo info = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // String.valueOf turns meta-data that isn't a string into text, so an integer
                // value 5 is returned as "5".
                return String.valueOf(metaData.get(key));
            }
        } catch (Exception e) {
            // Any failure of the lookup is printed and falls through to the empty-string result.
            e.printStackTrace();
        }
        return "";
    }
}
