/*
 * Immutable value that carries one page call from JsBridge.parse to the handler. The handler reads
 * method and data, then answers with JsBridge.respond under id.
 */
package com.netease.loginapi.jsbridge;

/**
 * A call from the page's JavaScript, as JsBridge hands it to the bound handler (what
 * {@link JsBridge#MSG_JS_MESSAGE}).
 */
public class JsMessage {

    /**
     * Id the page gave the call; {@link JsBridge#respond} answers it under this id.
     */
    public final int id;

    /**
     * Name of the native method the page calls, e.g. "selectTicket".
     */
    public final String method;

    /**
     * The call's argument as JSON text, "{}" when the page sent none.
     */
    public final String data;

    public JsMessage(int id, String method, String data) {
        this.id = id;
        this.method = method;
        this.data = data;
    }

    @Override
    public String toString() {
        // Includes data, so the call's argument appears wherever a JsMessage is logged.
        return "JsMessage{id=" + id + ", method=" + method + ", data=" + data + "}";
    }
}
