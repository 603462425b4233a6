// Stand-in for the BDConvert attribution SDK com.bytedance.ads.convert (not served by any registry), written from ToutiaoChannle:
// the init options.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    private boolean autoSendLaunchEvent;
    private boolean enableLog;
    private boolean playSessionEnable;
    private boolean enableOAID;

    public void setAutoSendLaunchEvent(boolean autoSendLaunchEvent) {
        this.autoSendLaunchEvent = autoSendLaunchEvent;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setPlaySessionEnable(boolean playSessionEnable) {
        this.playSessionEnable = playSessionEnable;
    }

    public void setEnableOAID(boolean enableOAID) {
        this.enableOAID = enableOAID;
    }

    @Override
    public String toString() {
        return "launch=" + autoSendLaunchEvent + " log=" + enableLog + " session=" + playSessionEnable + " oaid=" + enableOAID;
    }
}
