/*
 * Encodes the text once at construction and keeps the bytes. Every read of the body goes through
 * body(): the length, the content stream and writeTo. body() returns the raw bytes or, after
 * enableCompress, the processor's output, which is produced once and cached in processed. Headers
 * come from the fixed contentType, and from the processor when it is a Compression.
 */
package com.netease.urs.android.http.entity;

import com.netease.urs.android.http.Compression;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.StreamProcessor;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Body made of a text encoded with a charset. The bytes are held in memory, so the length is known
 * and the body can be sent again.
 */
public class StringEntity implements HttpEntity {

    private final byte[] content;
    private final String charset;
    private final Header contentType;
    private StreamProcessor processor;
    /**
     * The processed body, made on first use after enableCompress.
     */
    private byte[] processed;

    /**
     * @param content  the text, not null
     * @param mimeType e.g. text/plain
     * @param charset  e.g. utf-8; an unknown name fails with UnsupportedCharsetException
     */
    public StringEntity(String content, String mimeType, String charset) {
        if (content == null) {
            throw new IllegalArgumentException("Content may not be null");
        }
        // A null charset falls back to utf-8, so the Content-Type always names one. For example,
        // ("a", "text/plain", null) gives "text/plain; charset=utf-8".
        this.charset = charset == null ? "utf-8" : charset;
        this.content = content.getBytes(Charset.forName(this.charset));
        this.contentType = new BasicHttpHeader("Content-Type", mimeType + "; charset=" + this.charset);
    }

    /**
     * The body is passed through the processor (e.g. gzip) before it is sent. When the processor
     * is a {@link Compression}, its encoding is sent as Content-Encoding; other processors add no
     * header. Must be called before the entity is set on a request, which reads length and headers.
     */
    public void enableCompress(StreamProcessor processor) {
        this.processor = processor;
        // Clearing the cache makes the next body() call run the new processor, and passing null
        // goes back to the raw bytes.
        this.processed = null;
    }

    public String getCharset() {
        return charset;
    }

    private byte[] body() throws IOException {
        if (processor == null) {
            return content;
        }
        // If process throws, processed stays null and the next call runs the processor again on a
        // fresh stream over content.
        if (processed == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            processor.process(new ByteArrayInputStream(content), out);
            processed = out.toByteArray();
        }
        return processed;
    }

    @Override
    public Header getContentType() {
        return contentType;
    }

    @Override
    public Header getContentEncoding() {
        if (processor instanceof Compression) {
            String encoding = ((Compression) processor).getContentEncoding();
            if (encoding != null) {
                // A Compression whose encoding is null yields no header, just like a plain
                // processor.
                return new BasicHttpHeader("Content-Encoding", encoding);
            }
        }
        return null;
    }

    /**
     * -1 when the processor fails, so the body is then sent chunked.
     */
    @Override
    public long getContentLength() {
        try {
            // Runs the processor when it has not run yet, so reading the length before writeTo
            // already does the processing.
            return body().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public InputStream getContent() throws IOException {
        // A new stream per call, so the content can be read any number of times.
        return new ByteArrayInputStream(body());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(body());
        out.flush();
    }
}
