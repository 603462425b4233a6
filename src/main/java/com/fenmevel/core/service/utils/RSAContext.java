/*
 * One shared, mutable holder of parsed keys and a UDID string; each create method parses text
 * through RSA and replaces the stored key.
 */
package com.fenmevel.core.service.utils;

import java.security.Key;
import java.security.PublicKey;

/**
 * Process-wide holder of the keys and the UDID used by BaseService.
 */
public class RSAContext {
    private static final RSAContext INSTANCE = new RSAContext();

    /**
     * Public, unsynchronised fields: values set on one thread are not guaranteed visible to
     * another without outside ordering.
     */
    public String UDID;
    public Key privateKey;
    public PublicKey mPublicKey;

    public static RSAContext shareContext() {
        return INSTANCE;
    }

    public void createPrivateKey(String keyText) throws Exception {
        // If parsing throws, the assignment does not happen and the previous key stays.
        privateKey = RSA.createPrivateKey(keyText);
    }

    public void createPublicKey(String keyText) throws Exception {
        mPublicKey = RSA.createPublicKey(keyText);
    }
}
