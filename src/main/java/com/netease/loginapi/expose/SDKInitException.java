/*
 * Checked exception with a message and, when there is one, the underlying cause.
 */
package com.netease.loginapi.expose;

/**
 * Thrown when the SDK cannot be created.
 */
public class SDKInitException extends Exception {

    public SDKInitException(String message) {
        super(message);
    }

    public SDKInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
