/*
 * A single failure callback that carries the request code, error code and message together.
 */
package com.plugin.sdk.base;

public interface BaseOnDetailListener {

    /**
     * requestCode identifies the request, errorCode is the server code or a local one (-1, -150).
     */
    void onFailure(int requestCode, int errorCode, String message);
}
