/*
 * Unchecked wrapper that carries the cause when turning an object into parameters fails.
 */
package com.netease.urs.android.http.utils.parameter;

/**
 * 参数化失败
 */
public class ParameterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParameterException(Throwable cause) {
        super(cause);
    }
}
