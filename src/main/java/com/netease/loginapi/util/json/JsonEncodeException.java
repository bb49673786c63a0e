/*
 * Encoding-side JsonException, with a helper that folds any failure into one JsonEncodeException.
 */
package com.netease.loginapi.util.json;

/**
 * Writing Java objects as JSON failed.
 */
public class JsonEncodeException extends JsonException {

    private static final long serialVersionUID = 1L;

    public JsonEncodeException(Throwable cause) {
        super(cause);
    }

    /**
     * Always throws: a JsonEncodeException is rethrown as it is, anything else is wrapped as the
     * cause of a new one.
     */
    public static void throwError(Throwable e) throws JsonEncodeException {
        // Rethrowing an existing one avoids a nested cause. A null argument fails instanceof and
        // becomes a new exception with a null cause.
        if (e instanceof JsonEncodeException) {
            throw (JsonEncodeException) e;
        }
        throw new JsonEncodeException(e);
    }
}
