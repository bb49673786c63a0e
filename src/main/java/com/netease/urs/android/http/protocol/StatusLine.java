/*
 * Immutable holder that HttpResponseImpl builds from the connection's code and message.
 */
package com.netease.urs.android.http.protocol;

/**
 * 响应状态行：状态码与原因短语
 */
public class StatusLine {

    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * May be null when the server sent none.
     */
    public String getReasonPhrase() {
        return reasonPhrase;
    }

    @Override
    public String toString() {
        // Example: (404, "Not Found") gives "404 Not Found", and (200, null) gives "200".
        return statusCode + (reasonPhrase == null ? "" : " " + reasonPhrase);
    }
}
