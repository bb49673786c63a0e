/*
 * Unchecked SDK error holding a type and a code, with one factory per type and from(Throwable),
 * which maps any caught exception onto them. For an IO timeout, toString gives for example
 * "URSException[type:536870912, code:2003]:" followed by the message.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.http.HttpException;

/**
 * The SDK's error: a type (IO, runtime or business) and a code. Business errors carry the
 * service's code and message.
 */
public class URSException extends RuntimeException implements Reserved {

    /**
     * Network, protocol and data errors: 2003 (connection timed out), 2004 (connection refused),
     * the other codes of {@link HttpException} and the readers' 10xx codes.
     */
    public static final int IO = 536870912;
    /**
     * Errors of the SDK's own state and arguments, such as 2002 (no network) or 2030.
     */
    public static final int RUNTIME = 1073741824;
    /**
     * The service refused the request: the code and message are the service's.
     */
    public static final int BUSINESS = 1610612736;

    private final int type;
    private final int code;
    /**
     * An optional value attached with setTag, which returns this so calls can be chained.
     */
    private Object tag;
    private Object exposedErrorResponse;

    public URSException(int type, int code, String message) {
        super(message);
        this.type = type;
        this.code = code;
    }

    public URSException(int type, int code, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
        this.code = code;
    }

    public static URSException ofIO(int code, String message) {
        return new URSException(IO, code, message);
    }

    public static URSException ofRuntime(int code, String message) {
        return new URSException(RUNTIME, code, message);
    }

    public static URSException ofBisuness(int code, String message) {
        return new URSException(BUSINESS, code, message);
    }

    /**
     * A URSException is returned as it is. Other causes are mapped as {@link HttpException} maps
     * them: a known cause (URL, encoding, socket, JSON, SSL, library) becomes an IO error with that
     * code, a timeout IO 2003 and a refused connection IO 2004, any other a runtime error with code -1.
     */
    public static URSException from(Throwable e) {
        // An existing SDK error is returned unchanged, keeping its type, code and tag.
        if (e instanceof URSException) {
            return (URSException) e;
        }
        // Unrecognised causes are sorted out first: when fromThrowable builds a new HttpException
        // whose code is ERROR_UNKNOWN, the result is RUNTIME with code -1 and String.valueOf(e) as
        // the message. When fromThrowable hands back e itself, this check is skipped, so the error
        // stays IO with that code even when the code is ERROR_UNKNOWN.
        HttpException he = HttpException.fromThrowable(e);
        if (he != e && he.getCode() == HttpException.ERROR_UNKNOWN) {
            return new URSException(RUNTIME, -1, String.valueOf(e), e);
        }
        // The timeout and refused-connection codes replace whatever code fromThrowable chose, but
        // only for causes that got past the unknown check above; the message always comes from the
        // HttpException.
        int code = e instanceof java.net.SocketTimeoutException ? 2003
                : e instanceof java.net.ConnectException ? 2004 : he.getCode();
        return new URSException(IO, code, he.getErrorMessage(), e);
    }

    /**
     * Always throws: the given error mapped by {@link #from(Throwable)}.
     */
    public static void throwError(Throwable e) throws URSException {
        // Callers still need their own return or throw after this call, because the compiler
        // cannot see that it never returns.
        throw from(e);
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public URSException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * @return what the service answered with the error, when the error carries it; else null
     */
    public Object getExposedErrorResponse() {
        return exposedErrorResponse;
    }

    @Override
    public String toString() {
        return "URSException[type:" + type + ", code:" + code + "]:" + getMessage();
    }
}
