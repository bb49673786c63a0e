/*
 * Tests QR scan and confirm through ursComms with QR_VERIFY and QR_AUTH. A QrCode from
 * OauthQrRoutes records whether it was scanned and who confirmed it, and posts() counts requests
 * to the QR notify path, so a test can show that nothing was sent. Confirming needs a token, which
 * login() obtains by a mail login and reads back from NEConfig. Other tests cover URL checks made
 * before sending, the error types that bypass global error handlers, and an API that ursComms does
 * not handle.
 */
package com.netease.loginapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.vo.export.QrNotifyResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.OauthQrRoutes;
import standin.SignInStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QrLoginTest extends SdkTestBase {

    private OauthQrRoutes routes() {
        return OauthQrRoutes.of(standIn);
    }

    private int posts() {
        return routes().posts(OauthQrRoutes.QR_NOTIFY_PATH);
    }

    /**
     * params go straight to ursComms: the QR URL first and, for QR_AUTH, the token second.
     */
    private static Result comms(final URSAPI call, final Object... params) {
        return await(new Result() {{
            URSdk.attach(this).ursComms(call, params);
        }});
    }

    /**
     * Logs in with SignInStandIn's own mail credentials and returns the token NEConfig kept; the
     * test fails here if the login fails.
     */
    private static String login() {
        Result login = await(new Result() {{
            URSdk.attach(this).requestURSLogin(SignInStandIn.MAIL_USER, SignInStandIn.MAIL_PASSWORD);
        }});
        assertTrue(login.toString(), login.success);
        return NEConfig.getToken();
    }

    @Test
    public void qrVerifyTellsTheScan() {
        OauthQrRoutes.QrCode code = routes().newQrCode();

        // QR_VERIFY only marks the code as scanned; confirmedBy stays null until a QR_AUTH.
        Result result = comms(URSAPI.QR_VERIFY, code.url());

        assertTrue(result.toString(), result.success);
        assertEquals(URSAPI.QR_VERIFY, result.api);
        assertTrue(result.response instanceof QrNotifyResult);
        assertTrue(code.scanned);
        assertNull(code.confirmedBy);
    }

    @Test
    public void qrAuthConfirmsTheLoginWithTheAccountOfTheToken() {
        String token = login();
        OauthQrRoutes.QrCode code = routes().newQrCode();

        // The confirming account comes from the token, so the code records the mail user who
        // logged in.
        Result result = comms(URSAPI.QR_AUTH, code.url(), token);

        assertTrue(result.toString(), result.success);
        assertEquals(URSAPI.QR_AUTH, result.api);
        assertEquals(SignInStandIn.MAIL_USER, code.confirmedBy);
    }

    @Test
    public void aUrlOfAnotherHostOrAMalformedOneIsRefusedBeforeSending() {
        OauthQrRoutes.QrCode code = routes().newQrCode();
        int before = posts();

        // Replacing the host gives a well-formed URL that fails with BUSINESS 501, while a URL
        // without a scheme fails with IO 1001; in both cases the notify path gets no post and the
        // code stays unscanned.
        Result otherHost = comms(URSAPI.QR_VERIFY, code.url().replace("login.example", "evil.example"));
        Result malformed = comms(URSAPI.QR_VERIFY, "login.example/qr?p=x&u=y");

        assertFalse(otherHost.success);
        assertEquals(URSException.BUSINESS, otherHost.type);
        assertEquals(501, otherHost.code);
        assertFalse(malformed.success);
        assertEquals(URSException.IO, malformed.type);
        assertEquals(1001, malformed.code);
        assertEquals(before, posts());
        assertFalse(code.scanned);
    }

    @Test
    public void qrAuthWithoutATokenIsRefused() {
        OauthQrRoutes.QrCode code = routes().newQrCode();
        int before = posts();

        // Without the token argument the call fails with IO 1003, the same code as an empty login
        // field, and no post is made.
        Result result = comms(URSAPI.QR_AUTH, code.url());

        assertFalse(result.success);
        assertEquals(URSException.IO, result.type);
        assertEquals(1003, result.code);
        assertEquals(before, posts());
        assertNull(code.confirmedBy);
    }

    @Test
    public void qrIoAndRuntimeErrorsSkipTheGlobalErrorHandlers() {
        login();
        final List<Integer> handled = new ArrayList<Integer>();
        List<URSErrorHandler> handlers = new ArrayList<URSErrorHandler>();
        // There is one handler each for type 7, IO and RUNTIME; every handler records the code it
        // saw and claims the error, so reaching any of them would leave handled non-empty.
        for (final int type : new int[]{7, URSException.IO, URSException.RUNTIME}) {
            handlers.add(new URSErrorHandler() {
                public int getErrorType() {
                    return type;
                }

                public boolean handle(Context context, URSAPI api, int t, int code, Object info) {
                    handled.add(code);
                    return true;
                }
            });
        }
        for (URSErrorHandler h : handlers) URSdk.addGlobalErrorHandler(h);
        try {
            // An unparsable URL produces an IO error.
            Result io = comms(URSAPI.QR_VERIFY, "not a url");
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the next QR_AUTH fails with RUNTIME 2002; the earlier login
            // means a token exists, so only the network is missing.
            shadowOf(cm).setActiveNetworkInfo(null);
            Result runtime = comms(URSAPI.QR_AUTH, routes().newQrCode().url(), NEConfig.getToken());

            assertEquals(io.toString(), URSException.IO, io.type);
            assertEquals(runtime.toString(), URSException.RUNTIME, runtime.type);
            assertEquals(2002, runtime.code);
            assertTrue(handled.toString(), handled.isEmpty());
        } finally {
            // The handlers are registered globally on URSdk, so they are removed in finally to
            // keep them out of other tests.
            for (URSErrorHandler h : handlers) URSdk.removeGlobalErrorHandler(h);
        }
    }

    @Test
    public void anyOtherApiSendsNothing() throws Exception {
        OauthQrRoutes.QrCode code = routes().newQrCode();
        int before = posts();
        Result result = new Result();

        // LOGIN is not a QR API, so ursComms sends nothing and never calls back, as the wait, the
        // unchanged post count and the unscanned code show.
        URSdk.attach(result).ursComms(URSAPI.LOGIN, code.url(), "token");

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(result.done);
        assertEquals(before, posts());
        assertFalse(code.scanned);
    }
}
