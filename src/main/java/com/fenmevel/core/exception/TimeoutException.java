package com.fenmevel.core.exception;

/**
 * The request timed out (HTTP state 408).
 */
public class TimeoutException extends Exception {
    public TimeoutException() {
        super("request timeout");
    }
}
