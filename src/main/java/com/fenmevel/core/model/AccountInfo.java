/*
 * Serializable holder of one saved account's name and password, as kept in the local account
 * history.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * A saved account: name and password as entered at login.
 */
public class AccountInfo implements Serializable {
    /**
     * Fixed so serialized forms stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
