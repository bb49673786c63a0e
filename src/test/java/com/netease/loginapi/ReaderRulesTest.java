/*
 * Tests how the readers of URSHttp.sync() turn a reply body into a result or a URSException. A
 * loopback HttpServer answers every path with status 200 and whatever the body field holds. read()
 * therefore sets the body, optionally sets the accepted codes, and reads the wanted class from
 * that server. Text replies read as ErrorResult and JSON replies read as JsonResult subclasses are
 * checked for accepted codes, refused codes and malformed bodies, and URSException.from is checked
 * for how each cause maps to a type and code.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.HttpException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.ErrorResult;
import com.netease.loginapi.library.JsonResult;
import com.netease.loginapi.util.json.JsonParseException;
import com.netease.urs.android.http.HttpMethod;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * How replies are read: the text and JSON readers, their accepted codes and malformed bodies,
 * and how causes map to URSException types and codes.
 */
public class ReaderRulesTest extends SdkTestBase {

    private HttpServer server;
    /**
     * It is volatile because the server's handler thread reads the body that the test thread sets
     * just before each request.
     */
    private volatile String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which read() gets back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The status is always 200, so every failure below comes from reading the body, not
            // from the HTTP status.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * With no accept codes the builder keeps its defaults; the result is returned as T so callers
     * can assign it to the type they asked for.
     */
    private <T> T read(Class<?> resultClass, String reply, int... acceptCodes) {
        body = reply;
        URSHttp.SyncCommsBuilder builder = URSHttp.sync();
        if (acceptCodes.length > 0) builder.setAcceptCode(acceptCodes);
        return builder.want(resultClass).read(HttpMethod.GET, "http://127.0.0.1:" + server.getAddress().getPort() + "/", null);
    }

    private URSException readFails(Class<?> resultClass, String reply) {
        try {
            read(resultClass, reply);
        } catch (URSException e) {
            return e;
        }
        // This is reached only if read returned normally, so an accepted body fails the test.
        throw new AssertionError("accepted: " + reply);
    }

    @Test
    public void textReaderJoinsTheCodeLinesAndTakesDescriptionAndLastLine() {
        // The leading code lines are joined, so "20" and "1" give 201; the first line after the
        // blank is the description and the final line is the message.
        ErrorResult result = read(ErrorResult.class, "20\n1\n\nfirst\nmiddle\nlast\n");
        assertEquals(201, result.getCode());
        assertEquals("first", result.getDescription());
        assertEquals("last", result.getMessage());

        // With only a code line and one more line, that line is the description and the message is
        // null.
        ErrorResult single = read(ErrorResult.class, "200\nonly");
        assertEquals("only", single.getDescription());
        assertNull(single.getMessage());
    }

    @Test
    public void textReaderRefusesOtherCodesAndMalformedBodies() {
        // 460 is not an accepted code, so it is thrown as BUSINESS with the first following line
        // as its message.
        URSException refused = readFails(ErrorResult.class, "460\nwrong password\nmore");
        assertEquals(URSException.BUSINESS, refused.getType());
        assertEquals(460, refused.getCode());
        assertEquals("wrong password", refused.getMessage());

        // An empty body gives 1022; a blank body, a body without a code line, and a code too large
        // for an int all give 1023.
        assertEquals(1022, readFails(ErrorResult.class, "").getCode());
        assertEquals(1023, readFails(ErrorResult.class, "\n  \n").getCode());
        assertEquals(1023, readFails(ErrorResult.class, "no code here").getCode());
        assertEquals(1023, readFails(ErrorResult.class, "99999999999\nx").getCode());
    }

    /**
     * decoded records that the reader called onResponseDecoded after parsing.
     */
    public static class Reply extends JsonResult {
        public boolean decoded;

        @Override
        public void onResponseDecoded() {
            decoded = true;
        }
    }

    @Test
    public void jsonReaderAcceptsItsCodesOnlyAndRefusesMalformedBodies() {
        // Code 200 is accepted by default and sets decoded; 202 passes only because it is given as
        // an accept code.
        Reply ok = read(Reply.class, "{\"code\":200,\"message\":\"fine\"}");
        assertEquals("fine", ok.getMessage());
        assertEquals(true, ok.decoded);
        assertEquals(202, ((Reply) read(Reply.class, "{\"code\":202}", 202)).getCode());

        // 409 is not accepted, so it becomes a BUSINESS error that carries the reply's code and
        // message.
        URSException refused = readFails(Reply.class, "{\"code\":409,\"message\":\"taken\"}");
        assertEquals(URSException.BUSINESS, refused.getType());
        assertEquals(409, refused.getCode());
        assertEquals("taken", refused.getMessage());

        // A non-JSON body is an IO error with ERROR_JSON; asking for Integer gives 1020, while
        // asking for String returns the body as it is.
        URSException malformed = readFails(Reply.class, "<html>");
        assertEquals(URSException.IO, malformed.getType());
        assertEquals(HttpException.ERROR_JSON, malformed.getCode());
        assertEquals(1020, readFails(Integer.class, "{}").getCode());
        assertEquals("<raw>", read(String.class, "<raw>"));
    }

    @Test
    public void ursExceptionMapsCausesToTypesAndCodes() {
        // from returns a URSException that is passed to it unchanged.
        URSException own = URSException.ofRuntime(2030, "x");
        assertEquals(own, URSException.from(own));

        // Network causes map to IO codes: a timeout to 2003, a refused connection to 2004, other
        // socket errors to ERROR_SOCKET, and a JSON parse error to ERROR_JSON.
        URSException timeout = URSException.from(new SocketTimeoutException("slow"));
        assertEquals(URSException.IO, timeout.getType());
        assertEquals(2003, timeout.getCode());
        assertEquals(2004, URSException.from(new java.net.ConnectException()).getCode());
        assertEquals(HttpException.ERROR_SOCKET, URSException.from(new java.net.SocketException()).getCode());
        assertEquals(HttpException.ERROR_JSON, URSException.from(new JsonParseException("bad")).getCode());

        // Any other cause becomes RUNTIME with code -1.
        URSException other = URSException.from(new IllegalStateException("bug"));
        assertEquals(URSException.RUNTIME, other.getType());
        assertEquals(-1, other.getCode());

        try {
            // throwError maps its cause the same way and throws it, so a malformed URL arrives as
            // ERROR_INVALID_URL.
            URSException.throwError(new java.net.MalformedURLException());
            fail();
        } catch (URSException e) {
            assertEquals(HttpException.ERROR_INVALID_URL, e.getCode());
        }
    }
}
