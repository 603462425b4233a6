/*
 * RSA helpers. Keys are parsed from Base64 text once PEM marker lines and whitespace are stripped.
 * Long data is encrypted with a public key in PKCS#1 blocks sized to the key. The result is a
 * plain run of fixed-length cipher blocks, so the receiver must split it at the key size.
 */
package com.fenmevel.core.service.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * RSA/ECB/PKCS1Padding in blocks: plain chunks of (key bytes - 11), cipher blocks of key bytes,
     * joined.
     */
    public static byte[] encryptWithPublicKeyBlock(byte[] data, String publicKeyText) throws Exception {
        RSAPublicKey key = (RSAPublicKey) createPublicKey(publicKeyText);
        // PKCS#1 v1.5 padding takes 11 bytes. A 2048-bit key therefore takes 256 - 11 = 245 plain
        // bytes per block, and 500 bytes become blocks of 245, 245 and 10, giving 768 output
        // bytes.
        int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty data runs no block and returns an empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }

    /**
     * X.509 public key from Base64 text; PEM armour and whitespace are allowed.
     */
    public static PublicKey createPublicKey(String keyText) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKeyText(keyText)));
    }

    /**
     * PKCS#8 private key from Base64 text; PEM armour and whitespace are allowed.
     */
    public static PrivateKey createPrivateKey(String keyText) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKeyText(keyText)));
    }

    private static byte[] decodeKeyText(String keyText) {
        // Drops marker lines such as "-----BEGIN PUBLIC KEY-----" and all whitespace. Malformed
        // Base64 makes decode throw IllegalArgumentException.
        String base64 = keyText.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
