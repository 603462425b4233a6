/*
 * Lazily loads the server addresses into a Properties object once. Each key is served trimmed, or
 * as "" when missing. getPublicKey returns only the asset file name, not the key. The first
 * successful load fixes the values for the process, so Utils.getContext() should be set before
 * then for the read to go through the asset manager.
 */
package com.fenmevel.core.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The server addresses, read from the asset yl_domain.properties that the app ships. Read through
 * Utils.getContext() once it is set, else as the class-path resource "assets/yl_domain.properties"
 * (an APK holds its assets there). A failed read is tried again on the next call.
 */
public class DomainUtils {
    private static final String CONFIG_ASSET = "yl_domain.properties";
    /**
     * Asset file holding the RSA public key (X.509, PEM) that encrypts envkeydata.
     */
    private static final String PUBLIC_KEY_ASSET = "yl_rsa_public_key.pem";

    /**
     * Created lazily under the class lock.
     */
    private static DomainUtils instance;
    private Properties properties;

    public static synchronized DomainUtils getInstance() {
        if (instance == null) {
            instance = new DomainUtils();
        }
        return instance;
    }

    public String getDomain() {
        return get("domain");
    }

    public String getPayDomain() {
        return get("pay_domain");
    }

    public String getSDKDomain() {
        return get("sdk_domain");
    }

    public String getReportDomain() {
        return get("report_domain");
    }

    public String getPublicKey() {
        return PUBLIC_KEY_ASSET;
    }

    private synchronized String get(String key) {
        if (properties == null) {
            // A failed load leaves properties null, so the next call reads again. A call made
            // before the context is set, while the class-path read fails, returns "" and retries
            // later.
            properties = load();
        }
        // Missing keys give "", and leftover spaces are trimmed, so "domain = x " reads as "x".
        return properties == null ? "" : properties.getProperty(key, "").trim();
    }

    private static Properties load() {
        Context context = Utils.getContext();
        // try-with-resources closes whichever stream opened. A missing asset throws and is logged,
        // while a missing class-path resource gives null.
        try (InputStream in = context != null ? context.getAssets().open(CONFIG_ASSET)
                : DomainUtils.class.getClassLoader().getResourceAsStream("assets/" + CONFIG_ASSET)) {
            if (in == null) {
                return null;
            }
            Properties props = new Properties();
            props.load(in);
            return props;
        } catch (Exception e) {
            LogUtil.e("read " + CONFIG_ASSET + " failed: " + e);
            return null;
        }
    }
}
