/*
 * Response contract: it exposes the status line, the body as a raw stream or as a string decoded
 * with a given encoding, and close.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.protocol.StatusLine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Http响应
 */
public interface HttpResponse extends HttpMessage {

    StatusLine getStatusLine();

    void setStatusLine(StatusLine statusline);

    InputStream getEntity();

    String getResponseAsString(String encoding) throws IOException;

    void close();

}
