/*
 * URSException subclass that also records which URSAPI call failed, readable through getApi; the
 * type, code and message go to the parent unchanged.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;

/**
 * An error that names the call it belongs to, whatever request code it arrives with.
 */
public class HttpApiException extends URSException {

    private final URSAPI api;

    public HttpApiException(URSAPI api, int type, int code, String message) {
        super(type, code, message);
        this.api = api;
    }

    public URSAPI getApi() {
        return api;
    }
}
