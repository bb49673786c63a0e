/*
 * Wraps an HttpURLConnection whose request is done. The constructor fetches the status, copies
 * headers into the AbstractHttpMessage list and picks the body stream. getResponseAsString drains
 * that stream once into the body array and closes it. From then on getEntity hands out fresh
 * streams over the array; before that it returns the connection's stream itself.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.protocol.StatusLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Response read from a connection whose request has been written. The constructor waits for the
 * status line and headers; the body is left in the connection's stream until read.
 */
public class HttpResponseImpl extends AbstractHttpMessage implements HttpResponse {

    private StatusLine statusLine;
    private InputStream entity;
    /**
     * The body once getResponseAsString has read it, so it can be read again.
     */
    private byte[] body;

    public HttpResponseImpl(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // getResponseCode gives -1 when the reply is not valid HTTP, leaving no status to build.
        if (code == -1) {
            throw new IOException("Invalid HTTP response from " + connection.getURL());
        }
        this.statusLine = new StatusLine(code, connection.getResponseMessage());
        // Read by index, in the order the server sent them (the JDK's getHeaderFields map gives
        // the values of a repeated name in reverse order). The null key is the status line, kept above.
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            // The loop ends at the first index without a value, and entries with a null key are
            // skipped.
            if (connection.getHeaderFieldKey(i) != null) {
                addHeader(new BasicHttpHeader(connection.getHeaderFieldKey(i), connection.getHeaderField(i)));
            }
        }
        // For error statuses getInputStream throws, and the body is in the error stream.
        InputStream in = code >= HttpURLConnection.HTTP_BAD_REQUEST
                ? connection.getErrorStream() : connection.getInputStream();
        // getErrorStream can return null when there is no body, so an empty stream is used
        // instead, keeping entity non-null for the read and close methods.
        this.entity = in != null ? in : new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public StatusLine getStatusLine() {
        return statusLine;
    }

    @Override
    public void setStatusLine(StatusLine statusline) {
        this.statusLine = statusline;
    }

    @Override
    public InputStream getEntity() {
        return body != null ? new ByteArrayInputStream(body) : entity;
    }

    /**
     * Reads the whole body and decodes it with the given charset (utf-8 when null).
     */
    @Override
    public String getResponseAsString(String encoding) throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            try {
                while ((len = entity.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The stream is closed even when reading fails. body is assigned only after a
                // complete read, so a failed read leaves it null.
                entity.close();
            }
            body = out.toByteArray();
        }
        // Decoding happens on every call, so the same bytes can be decoded with different
        // charsets.
        return new String(body, encoding == null ? "utf-8" : encoding);
    }

    /**
     * Closes the body stream. The connection itself is left to HttpURLConnection so that it can
     * be kept alive.
     */
    @Override
    public void close() {
        try {
            entity.close();
        } catch (IOException ignored) {
        }
    }
}
