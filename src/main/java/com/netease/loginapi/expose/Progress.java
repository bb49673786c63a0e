/*
 * Two-call listener; the flag passed to onDone reports whether the request succeeded.
 */
package com.netease.loginapi.expose;

/**
 * Told before a request starts and after it ends.
 */
public interface Progress {
    void onProgress();

    void onDone(boolean success);
}
