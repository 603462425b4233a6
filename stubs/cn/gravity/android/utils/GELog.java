// Stand-in for the GravityEngine analytics SDK cn.gravity.android (not served by any registry), written from the project's callers:
// log switches.
package cn.gravity.android.utils;

public class GELog {
    static volatile boolean enableLog;
    static volatile boolean enableLogInner;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setEnableLogInner(boolean enable) {
        enableLogInner = enable;
    }
}
