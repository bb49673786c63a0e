/*
 * Holds mutable connection settings whose defaults are a 5-second read timeout, a 3-second connect
 * timeout, a utf-8 charset, redirects and keep-alive on, and caches off. Every setter returns
 * this, so calls can be chained. createExecutor hands this same instance to an HttpExecutor, which
 * passes it to HttpRequest.getHttpConnection, where the values are applied to each new connection.
 * Because the values are read only when a connection is opened, changes made after createExecutor
 * still affect later requests.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

/**
 * Http配置，所有连接都将使用这里设置的参数
 */
public class HttpConfig {

    private boolean printHeaders = false;
    /**
     * TimeUnit turns 5 seconds into 5000 ms, and the cast is needed because HttpURLConnection
     * timeouts take int milliseconds.
     */
    private int readTimeout = (int) TimeUnit.SECONDS.toMillis(5);
    private int connectTimeout = (int) TimeUnit.SECONDS.toMillis(3);
    private String charset = "utf-8";
    private boolean followRedirects = true;
    private boolean keepAlive = true;
    private boolean useCaches = false;
    /**
     * Stays null until addHeader or setHeaders is called, so getHeaders can return null and
     * callers must check for it.
     */
    private List<Header> headers;
    private TrustManager trustManager;

    /**
     * @see java.net.HttpURLConnection#getReadTimeout()
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    public HttpConfig setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public HttpConfig setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
        return this;
    }

    /**
     * @see java.net.HttpURLConnection#getConnectTimeout()
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public String getCharset() {
        return charset;
    }

    public HttpConfig setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public HttpConfig setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public HttpConfig setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    /**
     * This only switches printing on; no setter turns it off again.
     */
    public HttpConfig enablePrintHeaders() {
        this.printHeaders = true;
        return this;
    }

    public boolean isPrintHeaders() {
        return printHeaders;
    }

    public HttpConfig addHeader(String name, String value) {
        if (headers == null) {
            // The list is created on first use. After setHeaders, addHeader appends to the
            // caller's list, and a later setHeaders discards anything added before.
            headers = new ArrayList<Header>(5);
        }
        headers.add(new BasicHttpHeader(name, value));
        return this;
    }

    public HttpExecutor createExecutor() {
        // Each call builds a new executor that shares this config object rather than a copy.
        return new HttpExecutor(this);
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * 所有使用当前config的连接都将带上这些headers
     */
    public HttpConfig setHeaders(final List<Header> headers) {
        this.headers = headers;
        return this;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * 安全相关设置
     */
    public HttpConfig setTrustManager(final TrustManager trustManager) {
        this.trustManager = trustManager;
        return this;
    }

}
