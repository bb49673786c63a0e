/*
 * POST request carrying an optional entity. Setting the entity copies its encoding, type, length
 * and chunked flag into request headers. applyHttpConfig later uses the same entity fields to
 * choose a streaming mode, and HttpRequest.flush writes the body through getEntity.
 */
package com.netease.urs.android.http;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpPost extends HttpRequest {

    private HttpEntity entity;

    public HttpPost() {
        super();
    }

    public HttpPost(String urlString) throws MalformedURLException {
        super(urlString);
    }

    public HttpPost(URL url) {
        super(url);
    }

    public void setHttpEntity(HttpEntity entity) {
        this.entity = entity;
        if (entity != null) {
            addHeader(entity.getContentEncoding());
            addHeader(entity.getContentType());
            addHeader("Content-Length", entity.getContentLength() + "");
            if (entity.isChunked()) {
                addHeader("Transfer-Encoding", "chunked");
            }
        }

    }

    @Override
    protected void applyHttpConfig(HttpURLConnection conn, HttpConfig config) {
        super.applyHttpConfig(conn, config);
        if (entity != null) {
            // This must be true before the executor calls getOutputStream.
            conn.setDoOutput(true);
            if (entity.isChunked() || entity.getContentLength() < 0) {
                // A chunk length of 0 asks HttpURLConnection for its default chunk size. Chunking
                // is chosen when the entity says so or its length is negative, meaning unknown.
                conn.setChunkedStreamingMode(0);
            } else if (entity.isStreaming() && entity.getContentLength() > 0) {
                // A streaming entity that is not chunked, with a known positive length, is sent
                // with a fixed length instead of being buffered.
                conn.setFixedLengthStreamingMode((int) entity.getContentLength());
            }
        }
    }

    @Override
    public HttpEntity getEntity() {
        return entity;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
