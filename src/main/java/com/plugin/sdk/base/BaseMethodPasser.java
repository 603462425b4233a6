/*
 * Adds an abstract onPass to the inherited onFail, so a concrete subclass must implement both
 * outcomes.
 */
package com.plugin.sdk.base;

import com.plugin.sdk.callback.MethodPasserCallback;

/**
 * Told whether the guarded step (for example a permission request) passed or failed.
 */
public abstract class BaseMethodPasser implements MethodPasserCallback {

    public abstract void onPass();
}
