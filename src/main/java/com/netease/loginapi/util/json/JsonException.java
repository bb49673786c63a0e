/*
 * Common unchecked parent of JsonEncodeException and JsonParseException, so one catch covers both;
 * it carries either a message or a cause.
 */
package com.netease.loginapi.util.json;

/**
 * Base of the errors raised by {@link SJson}. Unchecked, so SJson's public methods declare
 * nothing.
 */
public class JsonException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
