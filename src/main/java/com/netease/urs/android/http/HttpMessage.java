/*
 * Header store shared by requests and responses. Additions only append, and lookups return all
 * headers, every match or the first match by case-insensitive name; AbstractHttpMessage implements
 * it.
 */
package com.netease.urs.android.http;

import java.util.List;

/**
 * 请求与响应共有的部分：一组有序的头，名称可以重复
 */
public interface HttpMessage {

    /**
     * A null header is ignored.
     */
    void addHeader(Header header);

    void addHeader(String name, String value);

    /**
     * All headers in the order they were added; null when none was added.
     */
    List<Header> getAllHeaders();

    /**
     * Headers whose name equals the given one, ignoring case; an empty list when there is none.
     */
    List<Header> getHeaders(String name);

    /**
     * The first header with the given name, ignoring case, or null.
     */
    Header getFirstHeader(String name);
}
