/*
 * Encodes bytes as single-line Base64 text, decoded with the platform default charset.
 */
package com.fenmevel.core.service.utils;

import com.fenmevel.core.network.YJBase64;

public class Base64 {
    public static String encode(byte[] data) {
        return new String(YJBase64.encode(data));
    }
}
