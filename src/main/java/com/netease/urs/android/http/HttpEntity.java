/*
 * Request body contract: headers describing the body, its length and mode flags. It also gives two
 * ways to obtain the same bytes, as a stream or written to an output.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 请求体
 */
public interface HttpEntity {

    /**
     * The Content-Type header, or null.
     */
    Header getContentType();

    /**
     * The Content-Encoding header, or null when the body is sent as is.
     */
    Header getContentEncoding();

    /**
     * Number of bytes writeTo writes, or a negative number when unknown.
     */
    long getContentLength();

    boolean isChunked();

    /**
     * True when the body comes from a stream that is read while it is sent.
     */
    boolean isStreaming();

    /**
     * The body exactly as writeTo sends it.
     */
    InputStream getContent() throws IOException;

    /**
     * Writes the same bytes getContent yields; StringEntity can do this any number of times.
     */
    void writeTo(OutputStream out) throws IOException;
}
