/*
 * Tests ShareLoginWebView the way its page would drive it. open() inits a view with account data,
 * a type and a listener that logs each selectTicket and close into heard. prompt() passes a bridge
 * message to the view's WebChromeClient.onJsPrompt and checks that the JsPromptResult was
 * confirmed exactly when the prompt was consumed. call() builds messages in the nejsbridge JSON
 * form, and answers to the page are read back as the last evaluated JavaScript.
 */
package com.netease.loginapi;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;

import com.netease.loginapi.ui.ShareLoginWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives ShareLoginWebView as its page would: page load, prompts of the bridge, answers.
 */
public class ShareLoginWebViewTest extends SdkTestBase {

    private static final String PAGE = "https://sdk.login.example/sharelg/view.do";

    private final List<String> heard = new ArrayList<String>();
    private ShareLoginWebView view;

    @Before
    public void openView() {
        // Type 3 loads the page with levels=2, whereas type 1 loads it with levels=1.
        view = open(3);
    }

    private ShareLoginWebView open(int type) {
        ShareLoginWebView v = new ShareLoginWebView(context);
        v.init("{\"accounts\":[\"a@b\"]}", type, new ShareLoginWebView.ShareLoginListener() {
            @Override
            public void selectTicket(String ticket) {
                heard.add("ticket " + ticket);
            }

            @Override
            public void close() {
                heard.add("close");
            }
        });
        return v;
    }

    /** The page calls prompt(message); true when the view consumed it, then confirmed. */
    private boolean prompt(String message) {
        boolean[] confirmed = new boolean[1];
        // The lambda captures the confirmed result; idling the main looper runs anything the view
        // posted before the comparison is made.
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = r.getResult());
        boolean consumed = view.getWebChromeClient().onJsPrompt(view, PAGE, message, "", result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(consumed, confirmed[0]);
        return consumed;
    }

    private String call(int id, String method, String data) {
        // data is inserted as raw JSON, so callers pass an object, null or another literal rather
        // than a quoted string.
        return "nejsbridge:{\"id\":" + id + ",\"method\":\"" + method + "\",\"data\":" + data + "}";
    }

    @Test
    public void initInjectsTheBridgeLoadsThePageAndHandsItTheDataWhenFinished() {
        ShadowWebView page = shadowOf(view);
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // The bridge script is injected at init, before any page has finished loading.
        assertTrue(page.getLastEvaluatedJavascript(), page.getLastEvaluatedJavascript().contains("window.NEJsBridge={"));
        assertEquals(PAGE + "?levels=2", page.getLastLoadedUrl());
        assertEquals(PAGE + "?levels=1", shadowOf(open(1)).getLastLoadedUrl());

        page.getWebViewClient().onPageFinished(view, PAGE + "?levels=2");

        // When the page finishes, the data is handed over as a JSON string literal in a dataready
        // call, with its quotes escaped.
        assertEquals("javascript:dataready(\"{\\\"accounts\\\":[\\\"a@b\\\"]}\")", page.getLastLoadedUrl());
    }

    @Test
    public void selectTicketReachesTheListenerAndTheAnswersGoUnderItsId() {
        // selectTicket with id 7 reaches the listener, and the later login answers go to _respond
        // under that id: code 0 on success, or the code and message on failure.
        assertTrue(prompt(call(7, "selectTicket", "{\"ticket\":\"T-1\"}")));
        assertEquals("[ticket T-1]", heard.toString());

        view.notifyLoginSuccess();
        assertEquals("window.NEJsBridge&&NEJsBridge._respond(7,{\"code\":0});",
                shadowOf(view).getLastEvaluatedJavascript());
        view.notifyLoginFail(460, "wrong password");
        assertEquals("window.NEJsBridge&&NEJsBridge._respond(7,{\"code\":460,\"message\":\"wrong password\"});",
                shadowOf(view).getLastEvaluatedJavascript());
    }

    @Test
    public void closeAndCloseWebViewCloseWhileOtherPromptsGetTheDefault() {
        // close and closeWebView both reach close; an unknown bridge method is still consumed but
        // reaches nothing, and a prompt without the nejsbridge prefix is left to the default
        // handling.
        assertTrue(prompt(call(1, "close", "{}")));
        assertTrue(prompt(call(2, "closeWebView", "null")));
        assertTrue(prompt(call(3, "noSuchMethod", "{}")));
        assertFalse(prompt("What is your name?"));

        assertEquals("[close, close]", heard.toString());
    }

    @Test
    public void detachingTheViewUnbindsTheBridge() {
        // The view is attached to an activity, so removing it from its parent detaches it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        assertTrue(prompt(call(4, "selectTicket", "{\"ticket\":\"T-2\"}")));
        String answered = shadowOf(view).getLastEvaluatedJavascript();

        ((ViewGroup) view.getParent()).removeView(view);

        // After detaching, a bridge prompt is still consumed, but neither close nor a login answer
        // has any effect: heard keeps only the ticket and the last evaluated script does not
        // change.
        assertTrue(prompt(call(5, "close", "{}")));
        view.notifyLoginSuccess();
        assertEquals("[ticket T-2]", heard.toString());
        assertEquals(answered, shadowOf(view).getLastEvaluatedJavascript());
    }
}
