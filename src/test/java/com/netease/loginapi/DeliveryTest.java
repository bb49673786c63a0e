/*
 * Tests of the ways a login result reaches the app: a customized call's tag, progress callbacks
 * and minimum interval; the global error handlers and the order they run in; a builder that
 * bypasses those handlers; and Handler messages registered on the API. Handlers and progress
 * callbacks append to the shared events list, which the tests compare as a whole. After each test
 * every handler type is removed and the API is quit, so later tests start clean.
 */
package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.URSMailAccount;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SignInStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** How results reach the app: customized calls, global error handlers and Handler messages. */
public class DeliveryTest extends SdkTestBase {

    /**
     * Compared as a whole list, so both the order and the number of entries matter.
     */
    private final List<String> events = new ArrayList<String>();

    @After
    public void removeHandlers() {
        for (int type : new int[]{7, URSException.IO, URSException.RUNTIME, URSException.BUSINESS}) {
            URSdk.removeGlobalErrorHandler(handler(type, false));
        }
        // quit also drops Handlers registered with registerHandler, as LifecycleTest checks.
        NELoginAPIFactory.quit();
    }

    @Test
    public void aCustomizedCallCarriesItsTagProgressAndMinimumInterval() {
        // Taken before the call, so the elapsed check covers the whole request, which
        // setMinInterval(800) must stretch to at least 800 ms.
        long start = System.currentTimeMillis();
        Result result = await(new Result() {{
            URSdk.customize(this).setTag("my-tag").setProgress(progress()).setMinInterval(800).build()
                    .requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        }});

        assertTrue(result.toString(), result.success);
        assertEquals(URSAPI.LOGIN, result.api);
        assertEquals("my-tag", result.tag);
        assertEquals(SignInStandIn.MAIL_USER, ((URSMailAccount) result.response).getUsername());
        // Progress sees one onProgress, then onDone(true), and nothing after.
        assertEquals(Arrays.asList("progress", "done true"), events);
        assertTrue(System.currentTimeMillis() - start >= 800);
    }

    @Test
    public void handler7RunsFirstThenTheTypeHandlerAndTrueKeepsTheErrorFromTheCallback() {
        URSdk.addGlobalErrorHandler(handler(7, false));
        URSErrorHandler business = handler(URSException.BUSINESS, true);
        URSdk.addGlobalErrorHandler(business);

        Result first = new Result();
        URSdk.customize(first).build().requestURSLogin(SignInStandIn.MAIL_USER, "wrong");
        // The two handler calls are awaited first. The main looper is then idled once more, so a
        // callback, had one been posted, would have run before done is checked.
        awaitSize(events, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the callback heard nothing", first.done);
        // Each entry is type, api and code. The second entry is the BUSINESS handler's, since only
        // two handlers are registered.
        assertEquals(Arrays.asList("7 LOGIN 460", "1610612736 LOGIN 460"), events);

        URSdk.removeGlobalErrorHandler(business);
        events.clear();
        // Only the type-7 handler is left, and it returns false, so the error goes on to the
        // callback.
        Result second = await(new Result() {{
            URSdk.attach(this).requestURSLogin(SignInStandIn.MAIL_USER, "wrong");
        }});
        assertEquals(Arrays.asList("7 LOGIN 460"), events);
        assertEquals(URSException.BUSINESS, second.type);
        assertEquals(SignInStandIn.CODE_WRONG_PASSWORD, second.code);
    }

    @Test
    public void aBuilderThatDisallowsInterruptionBypassesTheGlobalHandlers() {
        // Both handlers would claim the error by returning true. Because of the builder's flag
        // neither is called, so events holds only the progress entries.
        URSdk.addGlobalErrorHandler(handler(7, true));
        URSdk.addGlobalErrorHandler(handler(URSException.BUSINESS, true));

        Result result = await(new Result() {{
            URSdk.customize(this).setTag("own").setInterruptErrorDisallowed(true).setProgress(progress()).build()
                    .requestURSLogin(SignInStandIn.MAIL_USER, "wrong");
        }});

        assertEquals(Arrays.asList("progress", "done false"), events);
        assertEquals(URSAPI.LOGIN, result.api);
        assertEquals(SignInStandIn.CODE_WRONG_PASSWORD, result.code);
        assertEquals("own", result.tag);
    }

    @Test
    public void anErrorHandlerOfAnotherTypeIsRefused() {
        try {
            // Registering a type-3 handler throws, and nothing is stored for that type afterwards.
            URSdk.addGlobalErrorHandler(handler(3, true));
            fail();
        } catch (RuntimeException expected) {
        }
        assertNull(URSdk.getGlobalErrorHandler(3));
    }

    @Test
    public void aRegisteredHandlerGetsEachResultAsAMessageUntilRemoved() {
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message.obtain copies the message because the Looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
                return true;
            }
        });
        INELoginAPI api = NELoginAPIFactory.getInstance();
        api.registerHandler(handler);

        // requestURSLogin returns the code of the API it started, here LOGIN's code.
        assertEquals(URSAPI.LOGIN.code, api.requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD));
        awaitSize(messages, 1);
        assertEquals(INELoginAPI.HANDLER_REQUEST_URS_LOGIN_SUCCESS, messages.get(0).what);
        assertEquals(SignInStandIn.MAIL_USER, ((URSMailAccount) messages.get(0).obj).getUsername());

        api.requestURSLogin(SignInStandIn.MAIL_USER, "wrong");
        awaitSize(messages, 2);
        assertEquals(INELoginAPI.HANDLER_REQUEST_URS_LOGIN_ERROR, messages.get(1).what);
        // On error the message carries the code in arg1 and the error text in obj.
        assertEquals(SignInStandIn.CODE_WRONG_PASSWORD, messages.get(1).arg1);
        assertEquals("wrong password", messages.get(1).obj);

        api.removeHandler(handler);
        // After removeHandler, a further login, awaited through a callback and then the idled
        // looper, must not add a third message.
        await(new Result() {{
            URSdk.attach(this).requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        }});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.size());
    }

    /** Idles the main looper until the list holds count items, or fails after 20 s. */
    private static void awaitSize(List<?> list, int count) {
        long end = System.currentTimeMillis() + 20000;
        while (list.size() < count && System.currentTimeMillis() < end) {
            // The main looper is idled on every pass, so results posted to it are delivered while
            // the loop waits.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Also fails when the list grew past count, not only when it timed out short.
        assertEquals(count, list.size());
    }

    private Progress progress() {
        return new Progress() {
            @Override
            public void onProgress() {
                events.add("progress");
            }

            @Override
            public void onDone(boolean success) {
                events.add("done " + success);
            }
        };
    }

    /** A global handler of the type that records its calls and answers handled. */
    private URSErrorHandler handler(final int type, final boolean handled) {
        return new URSErrorHandler() {
            @Override
            public int getErrorType() {
                return type;
            }

            @Override
            public boolean handle(Context context, URSAPI api, int errType, int code, Object errorInfo) {
                // Records type, api and code, for example "7 LOGIN 460", so the tests can compare
                // the order of calls.
                events.add(type + " " + api + " " + code);
                return handled;
            }
        };
    }
}
