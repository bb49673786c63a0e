/*
 * Holds the page-side bridge script and runs scripts in a WebView. inject enables JavaScript and
 * evaluates the script. evaluate picks the API by Android version, and JsBridge.respond uses it to
 * deliver answers. Both must be called on the WebView's thread.
 */
package com.netease.loginapi.jsbridge;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebView;

/**
 * Puts the bridge's JavaScript object into a WebView's page.
 * <p>
 * The page gets <code>window.NEJsBridge</code>:
 * <ul>
 * <li><code>NEJsBridge.call(method, data, callback)</code> sends
 * <code>prompt({@link JsBridge#SCHEME} + JSON.stringify({id: id, method: method, data: data}))</code>,
 * which the WebView's WebChromeClient hands to {@link JsBridge#handleUrl(String)}; it returns the id.</li>
 * <li><code>NEJsBridge._respond(id, payload)</code> is what {@link JsBridge#respond} runs; it calls the
 * callback of that id once with the payload object.</li>
 * </ul>
 * Once the object exists the event "NEJsBridgeReady" is fired on document. Injecting again into
 * the same page does nothing.
 */
public class JsBridgeInjector {

    /**
     * Name of the bridge object in the page.
     */
    public static final String JS_OBJECT = "NEJsBridge";

    /**
     * In the page, seq numbers calls from 1 upward and callbacks maps each id to its function.
     * Returning early when the object already exists keeps a second injection from resetting seq
     * and losing pending callbacks. A call without a function callback stores nothing, so its
     * answer is ignored. _respond deletes the entry before calling it, so each callback fires
     * once. Undefined data is sent as {}.
     */
    static final String SCRIPT = "(function(){"
            + "if(window." + JS_OBJECT + "){return;}"
            + "var seq=0,callbacks={};"
            + "window." + JS_OBJECT + "={"
            + "call:function(method,data,callback){"
            + "var id=++seq;"
            + "if(typeof callback==='function'){callbacks[id]=callback;}"
            + "prompt('" + JsBridge.SCHEME + "'+JSON.stringify({id:id,method:method,data:(data===undefined?{}:data)}));"
            + "return id;},"
            + "_respond:function(id,payload){"
            + "var cb=callbacks[id];"
            + "if(cb){delete callbacks[id];cb(payload);}}"
            + "};"
            + "try{var e=document.createEvent('Events');e.initEvent('" + JS_OBJECT + "Ready',false,false);"
            + "document.dispatchEvent(e);}catch(err){}"
            + "})();";

    private JsBridgeInjector() {
    }

    /**
     * Turns JavaScript on and runs the bridge script in the page now shown. A page loaded later
     * starts without the object, so call this again once it has loaded (JsBridge.inject does).
     * Must run on the WebView's thread.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void inject(WebView webView) {
        if (webView == null) {
            return;
        }
        // Without JavaScript enabled, neither this script nor any later answer would run.
        webView.getSettings().setJavaScriptEnabled(true);
        evaluate(webView, SCRIPT);
    }

    /**
     * Runs a script in the WebView's page: evaluateJavascript from KitKat on, a javascript: URL
     * before it. Must run on the WebView's thread.
     */
    static void evaluate(WebView webView, String script) {
        // evaluateJavascript exists from KitKat on; older versions can only run script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }
}
