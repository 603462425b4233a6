/*
 * Read-only pair of agreement and privacy-policy URLs, with a fixed serial version and no setters.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * User agreement (protocol) and privacy policy URLs.
 */
public class ProtocolBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String protocol;
    private String privacy;

    public String getProtocol() {
        return protocol;
    }

    public String getPrivacy() {
        return privacy;
    }
}
