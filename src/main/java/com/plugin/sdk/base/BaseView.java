/*
 * Its one hook, onFailure with a message, does nothing by default.
 */
package com.plugin.sdk.base;

public interface BaseView {

    /**
     * 请求失败
     */
    default void onFailure(String message) {
    }
}
