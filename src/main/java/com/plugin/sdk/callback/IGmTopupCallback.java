package com.plugin.sdk.callback;

/**
 * Callback of openGMStore; handed to the channel plugin as is.
 */
public interface IGmTopupCallback {
}
