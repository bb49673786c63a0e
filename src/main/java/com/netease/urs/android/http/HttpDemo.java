/*
 * Three standalone examples that print to standard output. The first parses a date string into
 * epoch milliseconds. The second sends a POST with a JSON entity through HttpExecutor and prints
 * the status, headers and body. The third posts raw bytes directly through HttpURLConnection.
 * readStream is the shared helper that drains a stream into a String.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HttpDemo {

    public static void demoParseDate(String[] args) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Digit count in the pattern is ignored when parsing numbers, so a single-digit month or
        // day still matches MM and dd. A mismatch throws ParseException.
        Date date = df.parse("2016-6-17 20:43:35");
        System.out.println(date.getTime());
    }

    public static void demoExecute(String[] args) throws IOException {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("post1", "value1"));
        params.add(new BasicNameValuePair("post2", "value2\u6fb6\u2542\u76b5\u6fc2\u85c9\u30bd"));

        HttpExecutor executor = new HttpExecutor();
        HttpPost post = new HttpPost(
                "http://localhost/rest/m_index.php?route=rest/m/catalog/food/test");
        HttpEntity entity = new JsonEntity("{}");
        try {
            // The entity body is printed before it is attached, and a failure here is only logged,
            // so the request still goes ahead.
            print("##" + readStream(entity.getContent(), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        post.setHttpEntity(entity);

        HttpResponse resp = null;
        try {
            // Any failure here, including connection errors, is printed and ends the demo, because
            // resp would be null below.
            resp = executor.execute(post);
        } catch (Exception e) {
            System.out.println(e);
            return;
        }

        print("StatusLine:" + resp.getStatusLine().getStatusCode() + " "
                + resp.getStatusLine().getReasonPhrase());

        print(resp.getFirstHeader("Content-Type"));

        for (Header h : resp.getHeaders("chead")) {
            print(h.getName() + " " + h.getValue());
        }

        print(resp.getResponseAsString("utf-8"));
    }

    public static void demoConnection(String[] args) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost/php/test.php")
                .openConnection();

        conn.setDoInput(true);
        // doOutput must be true before getOutputStream, otherwise HttpURLConnection throws a
        // ProtocolException.
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        byte[] bytes = ("hello=world&chinese=\u6d63\u72b2\u30bd\u6d93\u682b\u666b").getBytes("utf-8");
        conn.getOutputStream().write(bytes);
        // getInputStream sends the request. It throws IOException for error status codes, and that
        // exception propagates out of the demo.
        print(readStream(conn.getInputStream(), "utf-8"));
    }

    public static void print(Object obj) {
        System.out.println(obj);
    }

    /**
     * Reads 1024-char chunks until end of stream, then closes the reader, which also closes the
     * given stream. Returns null when the stream is null.
     */
    static String readStream(InputStream in, String charset) throws Exception {
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            char[] buff = new char[1024];
            int len = 0;
            StringBuilder builder = new StringBuilder();
            while ((len = reader.read(buff)) != -1) {
                builder.append(buff, 0, len);
            }
            reader.close();
            return builder.toString();
        }
        return null;
    }
}
