/*
 * Unchecked wrapper that carries the SSL set-up failure as its cause.
 */
package com.netease.urs.android.http;

/**
 * 无法为https连接建立SSL环境
 */
public class SslSetupException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SslSetupException(Throwable cause) {
        super(cause);
    }
}
