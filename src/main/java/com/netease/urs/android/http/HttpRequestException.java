/*
 * An IOException subclass, so code catching IOException also catches these invalid-request
 * failures; it carries a message and an optional cause.
 */
package com.netease.urs.android.http;

import java.io.IOException;

/**
 * 请求本身无效(例如没有url或url不合法)，连接尚未建立
 */
public class HttpRequestException extends IOException {

    private static final long serialVersionUID = 1L;

    public HttpRequestException(String message) {
        super(message);
    }

    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
