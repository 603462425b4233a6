/*
 * Read-only suggested credentials for registration; each getter returns null when its field was
 * never filled.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * An account name and password the server offers for registration.
 */
public class RandomAccountBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
