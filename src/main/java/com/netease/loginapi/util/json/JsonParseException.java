/*
 * Parsing-side JsonException, built from a message or a cause, with a helper that converts any
 * failure into it.
 */
package com.netease.loginapi.util.json;

/**
 * Reading JSON into Java objects failed.
 */
public class JsonParseException extends JsonException {

    private static final long serialVersionUID = 1L;

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }

    /**
     * Always throws: a JsonParseException is rethrown as it is, anything else is wrapped as the
     * cause of a new one.
     */
    public static void throwError(Throwable e) throws JsonParseException {
        // Example: throwError(new NumberFormatException()) throws a new JsonParseException with
        // that cause, while passing a JsonParseException rethrows the same instance.
        if (e instanceof JsonParseException) {
            throw (JsonParseException) e;
        }
        throw new JsonParseException(e);
    }
}
