/*
 * Read-only wrapper of a single server answer field that carries private key text.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * Answer of passport.php "getprivkey": pri_k2 holds the private key text.
 */
public class PrivateKeyResult implements Serializable {
    private String pri_k2;

    public String getPri_k2() {
        return pri_k2;
    }
}
