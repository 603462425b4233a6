/*
 * Holds process-wide static SDK settings: a log tag, version strings, an OS field, meta-data key
 * names, and a public key read from DomainUtils when the class loads.
 */
package com.fenmevel.core;

import com.fenmevel.core.utils.DomainUtils;

public class SDKConfig {
    public static final String TAG = "YLSDK";
    public static String sdk_version = "2.11";
    public static String PUBLIC_KEY = DomainUtils.getInstance().getPublicKey();

    public static int os;

    public static String YL_PKG_ID = "YL_PKG_ID";
    public static String YL_GAME_ID = "YL_GAME_ID";
    public static String YL_ADID = "YL_ADID";

    public static String APPV="1.2";
}
