/*
 * Plain mutable pair of status code and body text, which HttpUtility returns instead of throwing.
 */
package com.fenmevel.core.network;

/**
 * state is the HTTP status (408 on timeout, -1 when no answer came); result is the body text.
 */
public class HttpCallResult {
    public int state;
    public String result;

    public HttpCallResult(int state, String result) {
        this.state = state;
        this.result = result;
    }
}
