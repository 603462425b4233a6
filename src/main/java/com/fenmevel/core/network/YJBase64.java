/*
 * Thin wrapper over android.util.Base64 that produces encoded bytes on a single line.
 */
package com.fenmevel.core.network;

import android.util.Base64;

public class YJBase64 {
    /**
     * Base64 without line breaks.
     */
    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
