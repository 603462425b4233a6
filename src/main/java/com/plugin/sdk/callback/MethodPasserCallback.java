/*
 * Holds only the failure outcome; BaseMethodPasser adds the abstract onPass.
 */
package com.plugin.sdk.callback;

public interface MethodPasserCallback {

    void onFail();
}
