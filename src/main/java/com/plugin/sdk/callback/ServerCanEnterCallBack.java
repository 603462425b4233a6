package com.plugin.sdk.callback;

/**
 * Callback of serverCanEnter; handed to the channel plugin as is.
 */
public interface ServerCanEnterCallBack {
}
