/*
 * Gzip-compresses one stream into another as a StreamProcessor, and also offers static compress
 * and decompress helpers that copy data in 1 KB chunks. process logs and swallows any failure, so
 * a caller gets no exception and may be left with partial output.
 */
package com.netease.loginapi.util;

import android.os.Build;

import com.netease.urs.android.http.StreamProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec implements StreamProcessor {

    private static final int BUFFER_SIZE = 1024;

    @Override
    public void process(InputStream inStr, OutputStream outStr) {
        try {
            // Any exception from compress stops here; only a trace line records it.
            compress(inStr, outStr);
        } catch (Exception e) {
            Trace.p(getClass(), "GZip failed.. %s", Trace.strackTrace(e));
        }
    }

    public static void compress(InputStream inStr, OutputStream outStr) throws Exception {
        GZIPOutputStream out = new GZIPOutputStream(outStr);
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = -1;
        while((len = inStr.read(buffer, 0, BUFFER_SIZE)) != -1) {
            out.write(buffer, 0, len);
        }
        // On every API level except KitKat, the gzip trailer is written and flushed explicitly
        // before close. On KitKat only close runs.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            out.finish();
            out.flush();
        }
        // Closing the GZIPOutputStream also closes outStr, so the caller cannot write to it
        // afterwards.
        out.close();
    }

    public static void decompress(InputStream inStr, OutputStream outStr) throws Exception {
        GZIPInputStream in = new GZIPInputStream(inStr);
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = -1;
        while((len = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
            outStr.write(buffer, 0, len);
        }
        // Closing the GZIPInputStream also closes inStr. outStr is left open for the caller.
        in.close();
    }

}
