/*
 * Contract for a request that reports its method and URL, can be marked aborted, and opens an
 * HttpURLConnection configured from an HttpConfig.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 可建立连接的Request
 */
public interface ConnectableRequest {

    HttpMethod getMethod();

    URL getURL();

    void abort() throws UnsupportedOperationException;

    boolean isAborted();

    HttpURLConnection getHttpConnection(HttpConfig config) throws IOException;
}
