/*
 * Runs a request by merging the config and extra headers into it, opening a connection with the
 * held config, writing the body for POST, and wrapping the connection in a response. The
 * constructor replaces a null config with a default HttpConfig.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.HttpResponseImpl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * http请求执行器
 */
public class HttpExecutor {

    private HttpConfig config;
    private List<Header> extraHeaders;


    public HttpExecutor() {
        this(null);
    }

    public HttpExecutor(HttpConfig config) {
        this.config = config == null ? new HttpConfig() : config;
    }

    /**
     * 执行request, 关联Response
     */
    public HttpResponse execute(HttpRequest request) throws IOException {
        if (config != null && config.getHeaders() != null) {
            // Headers are appended to the request object itself, so executing the same request
            // twice adds them again.
            request.addHeaders(config.getHeaders());
        }
        request.addHeaders(extraHeaders);

        HttpURLConnection httpConnection = request.getHttpConnection(config);
        if (request.getMethod() == HttpMethod.POST) {
            // Only POST writes a body. getOutputStream connects, and the body must be written
            // before the response is read.
            request.flush(httpConnection.getOutputStream());
        }

        return new HttpResponseImpl(httpConnection);
    }

    /**
     * 手动关闭HttpExecutor
     */
    public void close() {
    }

    public HttpConfig getConfig() {
        return config;
    }

    /**
     * 为执行器配置config
     */
    public void setConfig(HttpConfig config) {
        this.config = config;
    }

    public HttpExecutor addExtraHeaders(List<Header> headerList) {
        if (headerList != null) {
            if (extraHeaders == null) {
                extraHeaders = new ArrayList<Header>(10);
            }
            extraHeaders.addAll(headerList);
        }
        return this;
    }
}
