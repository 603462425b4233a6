/*
 * Two no-argument outcomes of channel init; neither one carries an error reason.
 */
package com.plugin.sdk.callback;

public interface InitCallback {

    // 初始化成功
    void onSuccess();

    // 初始化失败
    void onFailed();
}
