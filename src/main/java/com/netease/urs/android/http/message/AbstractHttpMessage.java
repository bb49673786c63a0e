/*
 * Base for messages: stores headers in a lazily created list. It answers lookups by scanning that
 * list in insertion order, matching names without regard to case.
 */
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps headers in the order they are added; repeated names are kept.
 */
public abstract class AbstractHttpMessage implements HttpMessage {

    /**
     * Stays null until the first non-null header is added, which is why getAllHeaders can return
     * null.
     */
    private List<Header> headers;

    protected AbstractHttpMessage() {
    }

    @Override
    public void addHeader(Header header) {
        if (header == null) {
            return;
        }
        if (headers == null) {
            headers = new ArrayList<Header>();
        }
        headers.add(header);
    }

    @Override
    public void addHeader(String name, String value) {
        addHeader(new BasicHttpHeader(name, value));
    }

    @Override
    public List<Header> getAllHeaders() {
        // Returns the stored list itself, not a copy, so changes made to it change this message.
        return headers;
    }

    @Override
    public List<Header> getHeaders(String name) {
        // A fresh list per call; a null name or an empty store gives an empty list.
        List<Header> found = new ArrayList<Header>();
        if (headers != null && name != null) {
            for (Header h : headers) {
                if (name.equalsIgnoreCase(h.getName())) {
                    found.add(h);
                }
            }
        }
        return found;
    }

    @Override
    public Header getFirstHeader(String name) {
        if (headers != null && name != null) {
            for (Header h : headers) {
                if (name.equalsIgnoreCase(h.getName())) {
                    return h;
                }
            }
        }
        return null;
    }
}
