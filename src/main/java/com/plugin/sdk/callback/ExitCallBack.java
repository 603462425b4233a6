/*
 * A single no-argument callback that MWChannels.exitGame receives.
 */
package com.plugin.sdk.callback;

public interface ExitCallBack {

    // 确认退出
    void exit();
}
