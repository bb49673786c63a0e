/*
 * StreamProcessor that also supplies the Content-Encoding header value StringEntity sends.
 */
package com.netease.urs.android.http;

/**
 * 请求体压缩方式：处理请求体，并给出发送时Content-Encoding头的值(例如gzip)
 */
public interface Compression extends StreamProcessor {

    String getContentEncoding();
}
