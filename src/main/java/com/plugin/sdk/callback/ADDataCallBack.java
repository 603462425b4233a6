package com.plugin.sdk.callback;

/**
 * Passed along with an ad request for the ad plugin's data; it declares no method.
 */
public interface ADDataCallBack {
}
