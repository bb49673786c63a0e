/*
 * Runtime exception that pairs an integer code with a message and an optional tag. Library codes
 * run from 1000 upward, and the constructors take any int, so an HTTP status can be carried as
 * well. fromThrowable maps common URL, socket, SSL, JSON and library failures onto those codes,
 * and raise throws the mapped result.
 */
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpRequestException;

/**
 * HTTP操作异常.
 * <p>
 * 本类包含异常代号和错误信息.
 * </p>
 */
@Deprecated
public class HttpException extends RuntimeException {
    private static final long serialVersionUID = -3473070155529137010L;

    /**
     * Base for every library code below; each constant is this plus an offset, e.g. ERROR_TIMEOUT
     * is 1000 + 10 = 1010.
     */
    private static final int DEFAULT_ERROR_CODE = 1000;

    /**
     * 未知错误.
     */
    public static final int ERROR_UNKNOWN = DEFAULT_ERROR_CODE;
    /**
     * 无效URL.
     */
    public static final int ERROR_INVALID_URL = DEFAULT_ERROR_CODE + 1;
    /**
     * HTTP数据传输编码.
     */
    public static final int ERROR_ENCODING = DEFAULT_ERROR_CODE + 2;

    public static final int ERROR_UNUSED_1003 = DEFAULT_ERROR_CODE + 3;
    /**
     * JSON 解析异常
     */
    public static final int ERROR_JSON = DEFAULT_ERROR_CODE + 4;

    public static final int ERROR_HTTP = DEFAULT_ERROR_CODE + 5;

    public static final int ERROR_LIBRARY = DEFAULT_ERROR_CODE + 6;

    public static final int ERROR_LIBRARY_ALT = DEFAULT_ERROR_CODE + 7;

    /**
     * 网络请求超时
     */
    public static final int ERROR_TIMEOUT = DEFAULT_ERROR_CODE + 10;

    /**
     * 连接网络异常
     */
    public static final int ERROR_CONNECT = DEFAULT_ERROR_CODE + 11;

    public static final int ERROR_UNUSED_1012 = DEFAULT_ERROR_CODE + 12;

    public static final int ERROR_SOCKET = DEFAULT_ERROR_CODE + 19;

    public static final int ERROR_UNUSED_1020 = DEFAULT_ERROR_CODE + 20;
    public static final int ERROR_UNUSED_1021 = DEFAULT_ERROR_CODE + 21;
    public static final int ERROR_UNUSED_1022 = DEFAULT_ERROR_CODE + 22;
    public static final int ERROR_UNUSED_1023 = DEFAULT_ERROR_CODE + 23;

    private int code;
    /**
     * Kept apart from Throwable's message: with the Throwable constructor, getMessage() reports
     * the cause's toString(), while this field holds the cause's own getMessage(), which may be
     * null.
     */
    private String message;
    private Object tag;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    /**
     * e must be non-null, because its message is read here; the cause is kept for stack traces.
     */
    public HttpException(int code, Throwable e) {
        super(e);
        this.code = code;
        this.message = e.getMessage();
    }

    public int getCode() {
        return code;
    }

    @Deprecated
    public String getErrorMessage() {
        return message;
    }

    public HttpException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return this.tag;
    }

    /**
     * Checks run in order and the first match wins. The JSON branch keeps only the message, so
     * that exception is not attached as the cause. E.g. a refused connection gives 1011, any other
     * socket error 1019, and a malformed URL 1001.
     */
    public static HttpException fromThrowable(Throwable e) {
        HttpException result = null;
        if (
            e instanceof java.net.MalformedURLException
                || e instanceof HttpRequestException
            )
            result = new HttpException(HttpException.ERROR_INVALID_URL, e);
        else if (e instanceof java.io.UnsupportedEncodingException)
            result = new HttpException(HttpException.ERROR_ENCODING, e);
        else if (e instanceof java.net.SocketException) {
            // ConnectException is tested inside this branch because it is a SocketException
            // subclass; SocketTimeoutException is not one, so it gets its own branch below.
            if (e instanceof java.net.ConnectException)
                result = new HttpException(HttpException.ERROR_CONNECT, e);
            else
                result = new HttpException(HttpException.ERROR_SOCKET, e);
        } else if (e instanceof java.net.SocketTimeoutException)
            result = new HttpException(HttpException.ERROR_TIMEOUT, e);
        else if (e instanceof com.netease.loginapi.util.json.JsonException)
            result = new HttpException(HttpException.ERROR_JSON, e.getMessage());
        else if (e instanceof com.netease.urs.android.http.SslSetupException)
            result = new HttpException(HttpException.ERROR_HTTP, e);
        else if (e instanceof com.netease.loginapi.library.exception.LibraryException)
            result = new HttpException(HttpException.ERROR_LIBRARY, e);
        else if (e instanceof com.netease.loginapi.library.exception.CryptoException)
            result = new HttpException(HttpException.ERROR_LIBRARY_ALT, e);
        else {
            // An existing HttpException is returned as is, keeping its code and tag instead of
            // being rewrapped as 1000.
            if (e instanceof HttpException)
                result = (HttpException) e;
            else
                result = new HttpException(HttpException.ERROR_UNKNOWN, e);
        }

        return result;
    }

    /**
     * Always throws; it is declared void, so a caller that must return a value still needs its own
     * return or throw after it.
     */
    public static void raise(Throwable e) throws HttpException {
        throw fromThrowable(e);
    }

    @Override
    public String toString() {
        // E.g. code 1011, message "Connection refused" and tag "login" give "[1011]:Connection
        // refused Tag:login".
        String text = "[" + getCode() + "]:" + this.message;
        if (tag != null)
            text += " Tag:" + tag;

        return text;
    }
}
