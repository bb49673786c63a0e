/*
 * Carries calls between a WebView page and native code. Page calls arrive as prompt texts in
 * handleUrl, are parsed into JsMessage objects and posted to the handler given to bind. Answers go
 * back through respond, which builds a script and runs it on the WebView's thread. bind, unbind
 * and every read of the two fields share the instance lock, so any thread may call them; after
 * unbind, both directions stop without error.
 */
package com.netease.loginapi.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.netease.loginapi.NELog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native side of the JavaScript bridge of a WebView.
 * <p>
 * Message format: the page calls <code>prompt(text)</code> where text is {@link #SCHEME} followed
 * by a JSON object <code>{"id": 1, "method": "selectTicket", "data": {"ticket": "..."}}</code>.
 * {@link #handleUrl(String)} takes such a text and sends it as a {@link JsMessage} (what
 * {@link #MSG_JS_MESSAGE}) to the bound handler. {@link #respond(JSONObject, int)} answers the call
 * of an id by running <code>NEJsBridge._respond(id, payload)</code> in the page. The page-side
 * object is written by {@link JsBridgeInjector}.
 */
public class JsBridge {

    private static final String TAG = "JsBridge";

    /**
     * Prefix of the prompt texts that belong to the bridge.
     */
    public static final String SCHEME = "nejsbridge:";

    /**
     * Message what of a JsMessage sent to the bound handler.
     */
    public static final int MSG_JS_MESSAGE = 1000;

    /**
     * Both fields are null before bind and after unbind; read them only under the instance lock.
     */
    private Handler handler;
    private WebView webView;

    public static JsBridge create() {
        return new JsBridge();
    }

    private JsBridge() {
    }

    /**
     * Sends the page's calls to handler and answers through webView, until {@link #unbind()}.
     */
    public synchronized void bind(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    /**
     * Forgets the handler and the WebView: later calls from the page are dropped and responses
     * are not sent.
     */
    public synchronized void unbind() {
        this.handler = null;
        this.webView = null;
    }

    /**
     * Puts the page-side bridge object into the page the bound WebView shows. Call it on the
     * WebView's thread once the page has loaded. The script is built in, so the context is not read.
     */
    public void inject(Context context) {
        WebView view = getWebView();
        if (view != null) {
            JsBridgeInjector.inject(view);
        }
    }

    /**
     * Takes a prompt text from the page.
     *
     * @return true when the text is a bridge message (it is then consumed, even when malformed or
     * when no handler is bound), false for any other text
     */
    public boolean handleUrl(String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        JsMessage message = parse(url.substring(SCHEME.length()));
        // The handler is copied under the lock and used outside it, so sending never holds the
        // lock and a concurrent unbind cannot clear it halfway through.
        Handler target;
        synchronized (this) {
            target = handler;
        }
        // Example: "nejsbridge:{}" has no method, so parse returns null; the text is logged and
        // still reported as handled.
        if (message == null) {
            NELog.e(TAG, "malformed bridge message: " + url);
        } else if (target != null) {
            target.obtainMessage(MSG_JS_MESSAGE, message).sendToTarget();
        }
        return true;
    }

    /**
     * Answers the page's call of id with payload: the callback the page gave for that call
     * receives payload as an object. Can be called from any thread.
     */
    public void respond(JSONObject payload, int id) {
        final WebView view = getWebView();
        if (view == null) {
            NELog.d(TAG, "not bound, response dropped: " + id);
            return;
        }
        // For id 3 and payload {"ok":true} the script is
        // window.NEJsBridge&&NEJsBridge._respond(3,{"ok":true}); the guard keeps a page without
        // the bridge object from throwing.
        final String script = "window." + JsBridgeInjector.JS_OBJECT + "&&" + JsBridgeInjector.JS_OBJECT
                + "._respond(" + id + "," + (payload == null ? "null" : payload.toString()) + ");";
        // A WebView is used on its own thread: the one of its attach handler, else the main one.
        Handler viewHandler = view.getHandler();
        Looper looper = viewHandler != null ? viewHandler.getLooper() : Looper.getMainLooper();
        // On the view's looper the script runs at once; from any other thread it is posted, so
        // evaluate is always called on that looper.
        if (Looper.myLooper() == looper) {
            JsBridgeInjector.evaluate(view, script);
        } else {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    JsBridgeInjector.evaluate(view, script);
                }
            });
        }
    }

    private synchronized WebView getWebView() {
        return webView;
    }

    /**
     * Reads the JSON part of a bridge message. Returns null when it is not an object with a
     * method; a missing id reads as -1 and missing data as "{}".
     */
    static JsMessage parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing or empty method makes the whole message invalid.
            String method = object.optString("method", null);
            if (method == null || method.length() == 0) {
                return null;
            }
            // No page call uses -1, because the script's ids start at 1, so an answer under -1
            // reaches no callback.
            int id = object.optInt("id", -1);
            Object data = object.opt("data");
            String text;
            if (data == null || data == JSONObject.NULL) {
                text = "{}";
            } else if (data instanceof JSONObject || data instanceof JSONArray) {
                text = data.toString();
            } else {
                // A scalar is kept as its bare text: data 5 gives "5", and data "abc" gives abc
                // without quotes.
                text = String.valueOf(data);
            }
            return new JsMessage(id, method, text);
        } catch (JSONException e) {
            return null;
        }
    }
}
