/*
 * One-method transform from an input stream to an output stream; StringEntity uses it to process
 * bodies.
 */
package com.netease.urs.android.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把输入流处理后写入输出流，例如压缩请求体
 */
public interface StreamProcessor {

    void process(InputStream in, OutputStream out) throws IOException;
}
