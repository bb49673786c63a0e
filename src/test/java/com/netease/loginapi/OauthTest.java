/*
 * Tests exchanging a third-party access token for a login: exchangeOAuthToken for each supported
 * type, requestExchangeMobToken and requestExAlipayForMobToken, plus an unsupported type and a
 * reply that lacks its result. OauthQrRoutes.of(standIn) issues access tokens the service accepts,
 * counts posts to its paths and can withhold results. assertLogin then ties the returned
 * OauthToken to a session in the service's AccountBook and to the token NEConfig keeps.
 */
package com.netease.loginapi;

import android.os.Looper;

import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.AccountBook;
import standin.OauthQrRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OauthTest extends SdkTestBase {

    private OauthQrRoutes routes() {
        return OauthQrRoutes.of(standIn);
    }

    /** The OauthToken is the login the stand-in made for that third-party user, and is kept. */
    private void assertLogin(Result result, URSAPI api, int type, String openId) {
        // The api is matched by its code, so any URSAPI with the same code passes.
        assertTrue(result.toString(), result.success);
        assertEquals(api.code, result.api.code);
        OauthToken token = (OauthToken) result.response;
        // The username must be the account OauthQrRoutes derives from the type and open id, and
        // the session that the token names must belong to that same SSN.
        assertEquals(OauthQrRoutes.accountOf(type, openId), token.getUsername());
        AccountBook.Session session = standIn.accounts().session(token.getToken());
        assertNotNull(session);
        assertEquals(token.getUsername(), session.account.ssn);
        assertEquals(token.getToken(), NEConfig.getToken());
    }

    @Test
    public void exchangeOAuthTokenLogsInTheUserOfEachSupportedType() {
        // Each row pairs a type number with the URSAPI whose code exchangeOAuthToken must return
        // for it.
        Object[][] cases = {
                {1, URSAPI.AUTH_QQ}, {29, URSAPI.AUTH_QQ_UNIONID}, {13, URSAPI.AUTH_WX},
                {3, URSAPI.AUTH_SINA_WEIBO}, {0, URSAPI.AUTH_ALIPAY}};
        for (Object[] c : cases) {
            // (not named "type": Result has a field of that name)
            final int kind = (Integer) c[0];
            final Object sdkObject = new Object();
            // Type 0 gets a null open id, so that row shows the exchange works without one; each
            // access token carries a fresh object, which lets the test prove the callback's tag is
            // that same object.
            final AuthAccessToken access = new AuthAccessToken()
                    .setAccessToken(routes().thirdPartyToken(kind, "user" + kind))
                    .setOpenId(kind == 0 ? null : "user" + kind)
                    .setOauthTokenObject(sdkObject);

            Result result = await(new Result() {{
                // The return value is asserted inside the initializer, before the callback
                // arrives, so exchangeOAuthToken must report the chosen API synchronously.
                assertEquals(((URSAPI) c[1]).code, URSdk.attach(this).exchangeOAuthToken(kind, access));
            }});

            assertLogin(result, (URSAPI) c[1], kind, "user" + kind);
            assertSame(sdkObject, result.tag);
        }
    }

    @Test
    public void requestExchangeMobTokenLogsInTheThirdPartyUser() {
        // The routes issue the access token for this type and open id, so the exchange can resolve
        // it to that user.
        final String accessToken = routes().thirdPartyToken(INELoginAPI.TENCENT_WECHAT, "wx-open-id");

        Result result = await(new Result() {{
            URSdk.attach(this).requestExchangeMobToken(INELoginAPI.TENCENT_WECHAT, accessToken, "wx-open-id");
        }});

        assertLogin(result, URSAPI.EXCHANGE_MOB_TOKEN, INELoginAPI.TENCENT_WECHAT, "wx-open-id");
    }

    @Test
    public void requestExAlipayForMobTokenLogsInTheAlipayUser() {
        final String accessToken = routes().thirdPartyToken(INELoginAPI.ALIPAY_FAST_LOGIN, "ali-user");

        Result result = await(new Result() {{
            URSdk.attach(this).requestExAlipayForMobToken(INELoginAPI.ALIPAY_FAST_LOGIN, accessToken);
        }});

        // requestExAlipayForMobToken takes no open id, yet the login must be for the user the
        // token was issued to.
        assertLogin(result, URSAPI.EXCHANGE_ALIPAY_TOKEN, INELoginAPI.ALIPAY_FAST_LOGIN, "ali-user");
    }

    @Test
    public void anUnsupportedTypeReturnsMinusOneAndSendsNothing() throws Exception {
        // Posts to both exchange paths are summed before and after, so a request to either path
        // would show up.
        int before = routes().posts(OauthQrRoutes.MOB_TOKEN_PATH) + routes().posts(OauthQrRoutes.ALIPAY_PATH);
        Result result = new Result();

        int code = URSdk.attach(result).exchangeOAuthToken(INELoginAPI.DOUBAN,
                new AuthAccessToken().setAccessToken("t").setOpenId("o"));

        // The unsupported type is refused synchronously with -1 and the unsupported-type toast.
        assertEquals(-1, code);
        assertEquals("不支持的三方登陆类型", ShadowToast.getTextOfLatestToast());
        // Waiting 300 ms and idling the main looper gives any stray callback time to arrive; done
        // must still be false afterwards.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(result.done);
        assertEquals(before, routes().posts(OauthQrRoutes.MOB_TOKEN_PATH) + routes().posts(OauthQrRoutes.ALIPAY_PATH));
    }

    @Test
    public void aReplyWithoutItsResultEndsInOnError() {
        final String accessToken = routes().thirdPartyToken(INELoginAPI.TENCENT_QQ, "qq-user");
        // withholdResults makes the routes reply without the result; the finally block turns it
        // off again because the routes belong to the shared standIn.
        routes().withholdResults(true);
        try {
            Result result = await(new Result() {{
                URSdk.attach(this).requestExchangeMobToken(INELoginAPI.TENCENT_QQ, accessToken, "qq-user");
            }});

            assertFalse(result.success);
            assertEquals(URSAPI.EXCHANGE_MOB_TOKEN, result.api);
            // The missing result shows up as an IO error under the EXCHANGE_MOB_TOKEN API.
            assertEquals(result.toString(), URSException.IO, result.type);
        } finally {
            routes().withholdResults(false);
        }
    }
}
