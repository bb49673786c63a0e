/*
 * Runs a small HTTP server for the client tests, with one handler for every path that sends back
 * what it received. Query parameters control the reply: the status, the JSON code, a delay, and a
 * redirect target. Tests build addresses with `url` and read the echo from the JSON body and from
 * the Echo-* headers. Requests are handled on a cached thread pool, so a delayed request does not
 * hold up the others.
 */
package com.netease.loginapi.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Local HTTP server (127.0.0.1, free port) answering with what it got: JSON {code, message: the
 * body (gunzipped), method, path, headers}, and headers Echo-Method and Echo-Header "name=value"
 * per request header, in name order. Query: status=, code=, delay= (ms), location= (sent as Location).
 */
final class EchoServer implements Closeable {

    private final HttpServer server;

    EchoServer() throws IOException {
        // Port 0 lets the system pick a free port, which `port` and `url` read back after binding.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::echo);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    String url(String pathAndQuery) {
        return "http://127.0.0.1:" + port() + pathAndQuery;
    }

    private void echo(HttpExchange exchange) {
        // The try-with-resources closes the exchange on every path, including when the handler
        // fails partway.
        try (exchange) {
            Headers got = exchange.getRequestHeaders();
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Only a gzip body is decoded; any other encoding is echoed as raw bytes.
            if ("gzip".equalsIgnoreCase(got.getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
            }
            // Defaults give a 200 status, a JSON code of 200 and no delay unless the query
            // overrides them.
            Map<String, String> query = new HashMap<>(Map.of("status", "200", "code", "200", "delay", "0"));
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                // The limit of 2 keeps any later "=" inside the value, and a name without "=" gets
                // an empty value.
                String[] nv = pair.split("=", 2);
                query.put(nv[0], nv.length > 1 ? URLDecoder.decode(nv[1], "utf-8") : "");
            }
            // The delay comes before any reply header, so a client with a shorter read timeout
            // receives nothing and times out.
            Thread.sleep(Long.parseLong(query.get("delay")));
            JSONObject headers = new JSONObject();
            Headers out = exchange.getResponseHeaders();
            out.add("Echo-Method", exchange.getRequestMethod());
            if (query.containsKey("location")) out.add("Location", query.get("location"));
            // The names are sorted and lowercased, so the Echo-Header values arrive in a fixed
            // order and keys can be looked up in lowercase; several values of one header are
            // joined with commas.
            for (String name : new TreeSet<>(got.keySet())) {
                String value = String.join(",", got.get(name));
                headers.put(name.toLowerCase(Locale.ROOT), value);
                out.add("Echo-Header", name.toLowerCase(Locale.ROOT) + "=" + value);
            }
            byte[] reply = new JSONObject().put("code", Integer.parseInt(query.get("code")))
                    .put("message", new String(body, StandardCharsets.UTF_8))
                    .put("method", exchange.getRequestMethod())
                    .put("path", exchange.getRequestURI().getPath())
                    .put("headers", headers).toString().getBytes(StandardCharsets.UTF_8);
            out.add("Content-Type", "application/json; charset=utf-8");
            // The status comes from the query, and the length is the exact byte count of the JSON
            // reply.
            exchange.sendResponseHeaders(Integer.parseInt(query.get("status")), reply.length);
            exchange.getResponseBody().write(reply);
        } catch (Exception clientGaveUp) {
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
