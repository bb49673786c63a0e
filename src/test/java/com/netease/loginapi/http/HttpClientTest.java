/*
 * Tests the HTTP layer on its own against a local `EchoServer`, under Robolectric so that the log
 * of HttpCommsImpl can be read through ShadowLog. The server starts once for the class and stops
 * after all tests. Each test sends a request through `HttpExecutor`, `URSHttp.sync()` or
 * `SimpleHttp`, then reads back from the echo what the client actually sent: method, path, headers
 * and body. The retry tests turn on `NEConfig.SDK_DEBUG` for one call and pick the retry line out
 * of the log, to see how HttpCommsImpl handles timeouts, refused statuses and a host that cannot
 * be reached.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.util.LogDump;
import com.netease.urs.android.http.Compression;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.message.BasicNameValuePair;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.*;

/** The HTTP client on its own: HttpExecutor, URSHttp.sync(), SimpleHttp, and the retries of HttpCommsImpl. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * A gzip `Compression` for request bodies; `finish` writes the gzip trailer without closing
     * the stream it was given.
     */
    static final Compression GZIP = new Compression() {
        @Override
        public void process(InputStream in, OutputStream out) throws java.io.IOException {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            in.transferTo(gzip);
            gzip.finish();
        }

        @Override
        public String getContentEncoding() {
            return "gzip";
        }
    };

    /**
     * Maps the echo's "method" field, while code and message come from `BaseResult`, so one reply
     * fills all three.
     */
    public static class Echo extends BaseResult {
        @SerializedKey("method")
        public String method;
    }

    private static EchoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new EchoServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
        LogDump.of(null).stop(); // HttpCommsImpl logged through LogDump.of(no SDK context)
    }

    /**
     * Matches header names ignoring case and keeps the values in the order the response lists
     * them.
     */
    static List<String> values(List<Header> headers, String name) {
        List<String> values = new ArrayList<String>();
        for (Header h : headers) if (h.getName().equalsIgnoreCase(name)) values.add(h.getValue());
        return values;
    }

    static String h(JSONObject got, String name) throws Exception {
        return got.getJSONObject("headers").getString(name);
    }

    /**
     * Posts with a default executor and fails unless the status is 200, then returns the parsed
     * echo.
     */
    private static JSONObject post(HttpEntity entity) throws Exception {
        HttpPost post = new HttpPost(server.url("/post"));
        post.setHttpEntity(entity);
        HttpResponse response = new HttpExecutor().execute(post);
        assertEquals(200, response.getStatusLine().getStatusCode());
        return new JSONObject(response.getResponseAsString("utf-8"));
    }

    @Test
    public void getSendsTheConfigHeadersAndGivesBackStatusHeadersAndBody() throws Exception {
        // Headers added to the config go with every request that this executor sends.
        HttpExecutor executor = new HttpConfig().addHeader("X-App", "demo").addHeader("X-Trace", "t1").createExecutor();

        HttpResponse response = executor.execute(new HttpGet(server.url("/items?id=7")));

        assertEquals("200 OK", response.getStatusLine().toString());
        assertEquals("GET", response.getFirstHeader("echo-method").getValue());
        List<String> echoed = values(response.getHeaders("Echo-Header"), "Echo-Header");
        assertTrue(echoed.toString(), echoed.contains("x-app=demo") && echoed.contains("x-trace=t1"));
        List<String> sorted = new ArrayList<String>(echoed);
        sorted.sort(null);
        // The server sends the echoed headers sorted, so matching the sorted copy shows the client
        // keeps header order.
        assertEquals("in the order the server sent them", sorted, echoed);
        JSONObject body = new JSONObject(response.getResponseAsString("utf-8"));
        assertEquals("GET /items", body.getString("method") + " " + body.getString("path"));

        // a refused status still gives its status line and body
        response = executor.execute(new HttpGet(server.url("/items?status=404")));
        assertEquals(404, response.getStatusLine().getStatusCode());
        assertEquals("GET", new JSONObject(response.getResponseAsString("utf-8")).getString("method"));
    }

    @Test
    public void postSendsEachEntityAsItIs() throws Exception {
        JSONObject got = post(new JsonEntity("{\"a\":[1,\"\u4e2d\"]}"));
        assertEquals("POST {\"a\":[1,\"\u4e2d\"]}", got.getString("method") + " " + got.getString("message"));
        assertEquals("application/json; charset=utf-8", h(got, "content-type"));

        String text = "plain text \u4e2d\u6587 " + "abc".repeat(50);
        got = post(new StringEntity(text, "text/plain", "utf-8"));
        assertEquals("text/plain; charset=utf-8 " + text, h(got, "content-type") + " " + got.getString("message"));

        StringEntity gzipped = new StringEntity(text, "text/plain", "utf-8");
        gzipped.enableCompress(GZIP);
        got = post(gzipped);
        assertEquals(text, got.getString("message"));
        // The server decoded the gzip body back to the text, and the length header it received
        // matches `getContentLength` of the compressed entity.
        assertEquals("gzip " + gzipped.getContentLength(), h(got, "content-encoding") + " " + h(got, "content-length"));

        got = post(new UrlEncodedFormEntity(Arrays.asList(
                new BasicNameValuePair("user", "a b"), new BasicNameValuePair("pw", "x&y\u4e2d")), "utf-8"));
        // Form encoding turns the space into "+", "&" into "%26" and the Chinese character into
        // its UTF-8 percent bytes.
        assertEquals("user=a+b&pw=x%26y%E4%B8%AD", got.getString("message"));
        assertEquals("application/x-www-form-urlencoded; charset=utf-8", h(got, "content-type"));

        // Overriding these two methods makes the client send the body chunked instead of with a
        // length.
        got = post(new StringEntity(text, "text/plain", "utf-8") {
            public boolean isChunked() { return true; }
            public boolean isStreaming() { return true; }
        });
        assertEquals("chunked " + text, h(got, "transfer-encoding") + " " + got.getString("message"));
    }

    @Test
    public void redirectsOffInTheConfigHoldForItsRequestOnly() throws Exception {
        String moved = server.url("/moved?status=302&location=/there");
        // Turning redirects off in one config returns the 302 itself; a new default executor then
        // follows the redirect, so the setting stayed with its own executor.
        HttpResponse response = new HttpConfig().setFollowRedirects(false).createExecutor().execute(new HttpGet(moved));
        assertEquals(302, response.getStatusLine().getStatusCode());
        response = new HttpExecutor().execute(new HttpGet(moved));
        assertEquals("/there", new JSONObject(response.getResponseAsString("utf-8")).getString("path"));
    }

    @Test
    public void syncReadsTheJsonReplyIntoTheResultClass() {
        // `sync` with gzip compression reads the JSON reply into `Echo`, while the pairs go out as
        // a form body.
        HttpComms comms = URSHttp.sync().enableCompress(GZIP).want(Echo.class);

        Echo echo = comms.read(HttpMethod.POST, server.url("/sync"),
                Arrays.asList(new BasicNameValuePair("k", "v"), new BasicNameValuePair("n", "1")));

        // The code 200 is the server's default, and the message is the form body the server
        // received.
        assertEquals("200 POST k=v&n=1", echo.getCode() + " " + echo.method + " " + echo.getMessage());
        List<String> echoed = values(echo.getResponseHeaders(), "Echo-Header");
        // The SDK adds its version header on its own and marks the compressed body as gzip.
        assertTrue(echoed.toString(), echoed.contains("yd-version=2.1.5.0") && echoed.contains("content-encoding=gzip"));
    }

    @Test
    public void syncRefusesACodeItDoesNotAccept() {
        try {
            // The status is 200, but the JSON code 460 is refused and raised as a business error
            // carrying that code.
            URSHttp.sync().want(Echo.class).read(HttpMethod.GET, server.url("/sync?code=460"), null);
            fail();
        } catch (URSException e) {
            assertEquals(URSException.BUSINESS + " 460", e.getType() + " " + e.getCode());
        }
    }

    @Test
    public void simpleHttpCallsReturnTheBodyTheServerSent() throws Exception {
        JSONObject got = new JSONObject(SimpleHttp.get(server.url("/get?x=1")));
        assertEquals("GET 2.1.5.0", got.getString("method") + " " + h(got, "yd-version"));
        // `SimpleHttp.post` sends the URL's query as the body, so the path is /post and the
        // message is the query text.
        got = new JSONObject(SimpleHttp.post(server.url("/post?a=1&b=2")));
        assertEquals("POST /post a=1&b=2", got.getString("method") + " " + got.getString("path") + " " + got.getString("message"));
        // With the flag true, the query is sent as a body with a JSON content type.
        got = new JSONObject(SimpleHttp.postWithContentType(server.url("/json?{\"a\":1}"), true));
        assertEquals("application/json;charset=UTF-8 {\"a\":1}", h(got, "content-type") + " " + got.getString("message"));
        // The meta argument is sent as a request header, which the server echoes under its
        // lowercased name.
        got = new JSONObject(SimpleHttp.getWithMeta(server.url("/meta"), "m-1"));
        assertEquals("m-1", h(got, "yd-meta"));
        // Takes no URL, so it reads a header of the response to the most recent `SimpleHttp` call.
        assertEquals("GET", SimpleHttp.getResponseHeader("Echo-method")); // the name as the server sent it
    }

    @Test
    public void simpleHttpThrowsAStatusOtherThan200() {
        try {
            // Any status other than 200 throws `HttpException` with the status as code and the
            // reply body as its message.
            SimpleHttp.get(server.url("/get?status=503"));
            fail();
        } catch (HttpException e) {
            assertEquals(503, e.getCode());
            assertTrue(e.getErrorMessage(), e.getErrorMessage().contains("\"method\":\"GET\""));
        }
        try {
            // Even a 201 counts as a failure on this path, and the exception carries an empty
            // message.
            SimpleHttp.getWithMeta(server.url("/meta?status=201"), "m-1");
            fail();
        } catch (HttpException e) {
            assertEquals("201 ", e.getCode() + " " + e.getErrorMessage());
        }
    }

    /** comms.execute with debug on: the retry log HttpCommsImpl printed, and the error. */
    private static String[] execute(HttpGet get, int readTimeout) {
        // Reads the reply as a string with a 1000 ms connect timeout and the given read timeout,
        // so a caller can force a timeout with a longer server delay.
        HttpComms comms = URSHttp.sync().wantString();
        comms.setHttpConfig(new HttpConfig().setConnectTimeout(1000).setReadTimeout(readTimeout));
        boolean debug = NEConfig.SDK_DEBUG;
        // Debug output is switched on only for this call, and the `finally` restores the old
        // setting so other tests are unaffected.
        NEConfig.SDK_DEBUG = true;
        String error = null;
        try {
            comms.execute(get);
            fail();
        } catch (URSException e) {
            error = e.getType() + " " + e.getCode() + " " + e.getTag();
        } finally {
            NEConfig.SDK_DEBUG = debug;
        }
        String log = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpCommsImpl")) {
            // If several retry lines were logged, the last one is kept.
            if (item.msg.startsWith("重试日志：")) log = item.msg;
        }
        return new String[]{log, error};
    }

    @Test
    public void retryGivesUpOnATimeoutOrARefusedStatusAt127001() throws Exception {
        // A delay of 2000 ms against a read timeout of 300 ms fails as IO 2003 with no tag; the
        // log shows no retry and a timeout reason.
        String[] got = execute(new HttpGet(server.url("/slow?delay=2000")), 300);
        assertEquals(URSException.IO + " 2003 null", got[1]);
        assertTrue(got[0], got[0].endsWith("host:127.0.0.1(127.0.0.1) sdkversion:2.1.5.0 result:FAIL retrycount:0"
                + " switchreason:NO SWITCH retryreason:TIMEOUT[SocketTimeoutException]"));

        // A 503 fails as IO 2016 tagged with the status, and the log shows no retry and no host
        // switch on the loopback host.
        got = execute(new HttpGet(server.url("/gone?status=503")), 5000);
        assertEquals(URSException.IO + " 2016 503", got[1]);
        assertTrue(got[0], got[0].endsWith("result:FAIL retrycount:0 switchreason:NO SWITCH retryreason:OTHER[URSException]"));
    }

    @Test
    public void retrySwitchesTheReplaceableHostToTheSecondaryHostOnce() throws Exception {
        // the hosts named in the code are unreachable: the first failure switches, the second ends it
        HttpGet get = new HttpGet("http://sdk.login.example:" + server.port() + "/p?q=1");
        // The request object itself is rewritten to the secondary host, with port, path and query
        // kept, and the log reports exactly one retry.
        String log = execute(get, 5000)[0];
        assertEquals("http://sdk2.login.example:" + server.port() + "/p?q=1", get.getURL().toString());
        assertTrue(log, log.contains("host:sdk.login.example(") && log.contains(" bgphost:sdk2.login.example("));
        assertTrue(log, log.contains("result:FAIL retrycount:1 switchreason:"));
    }
}
