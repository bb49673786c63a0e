/*
 * Holds a text reply's code, description and message, which the reader fills through the setters.
 * A subclass overrides the empty hook to decode its own data after the code is accepted.
 */
package com.netease.loginapi.library;

import com.netease.loginapi.expose.URSException;

/**
 * A text reply of the service, as TextResponseReader reads it: the code, a description line and
 * a message line.
 */
public class ErrorResult {

    /**
     * The code stays 0 until setCode is called.
     */
    private int code;
    private String message;
    private String description;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Called once the reply is read and its code accepted; a subclass decodes its data here.
     */
    public void onResponseDecoded() throws URSException {
    }

    @Override
    public String toString() {
        // All three fields go into the text, so logging it shows the whole reply.
        return getClass().getSimpleName() + "[code:" + code + ", description:" + description + ", message:" + message + "]";
    }
}
