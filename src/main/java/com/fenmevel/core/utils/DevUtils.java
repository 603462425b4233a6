/*
 * Guesses whether the app runs on an emulator from android.os.Build strings alone, without
 * touching the context.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.os.Build;

public class DevUtils {

    /**
     * Heuristic emulator check on the build properties (AVD, Genymotion, common Android
     * emulators). Registration is blocked on emulators when the server sets allow_simulate 0.
     */
    public static boolean isEmulator(Context context) {
        // Every value is lower-cased and null becomes "", so the tests below ignore case and never
        // throw.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // A single match returns true. For example, HARDWARE "ranchu" or a FINGERPRINT starting
        // with "generic" is enough on its own. A generic brand counts only together with a generic
        // device. Custom device builds can also match, so a true result is a guess, not proof.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("vbox")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.contains("emulator")
                || hardware.equals("goldfish")
                || hardware.equals("ranchu")
                || hardware.contains("vbox86")
                || hardware.contains("nox");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase();
    }
}
