/*
 * Logs in LoginTest's mail and mobile accounts through the SDK, then drives the ticket, exchange,
 * update and web-ticket calls. Each test checks both the SDK's reply and the `standIn` account
 * book (its sessions, clients and web tickets). `addAccounts` creates both accounts before every
 * test, and `mailLogin` and `mobileLogin` return their tokens. `ticketOf` lists the device's
 * tickets and picks one by username. In tickets and sessions the mobile account appears under
 * `MOBILE_SSN`, not under its bare number, and `NEConfig` holds the token that each call replaces
 * or keeps.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.NewToken;
import com.netease.loginapi.expose.vo.SSOTicket;
import com.netease.loginapi.expose.vo.SSOToken;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.expose.vo.WebTicket;

import org.junit.Before;
import org.junit.Test;

import java.net.URLEncoder;
import java.util.List;

import standin.AccountBook;
import standin.ShareLoginRoutes;

import static com.netease.loginapi.LoginTest.MAIL;
import static com.netease.loginapi.LoginTest.MOBILE;
import static com.netease.loginapi.LoginTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Shared login tickets, token exchange, token update and web ticket, after logins of LoginTest's accounts. */
public class TicketTest extends SdkTestBase {

    /**
     * The username that tickets, sessions and web tickets carry for the mobile account: the number
     * followed by `AccountBook.MOBILE_MAIL_SUFFIX`.
     */
    static final String MOBILE_SSN = MOBILE + AccountBook.MOBILE_MAIL_SUFFIX;

    /**
     * Runs before every test, so both login helpers find their account with the passwords that
     * LoginTest uses.
     */
    @Before
    public void addAccounts() {
        standIn.accounts().addMailAccount(MAIL, LoginTest.MAIL_PASSWORD);
        standIn.accounts().addMobileAccount(MOBILE, LoginTest.MOBILE_PASSWORD);
    }

    static String mailLogin() {
        // A mail login replies with a `URSMailAccount`, which carries the token of the new
        // session.
        return ((URSMailAccount) login(MAIL, LoginTest.MAIL_PASSWORD, null).response).getToken();
    }

    static String mobileLogin() {
        // A mobile login needs `AccountType.MOBILE` and replies with a `URSAccount` instead of a
        // mail account.
        return ((URSAccount) login(MOBILE, LoginTest.MOBILE_PASSWORD,
                new LoginOptions(LoginOptions.AccountType.MOBILE)).response).getToken();
    }

    /**
     * The response is typed as `Object` but holds a `List<SSOTicket>`, hence the unchecked cast;
     * the method returns null when no ticket's username matches `ssn` exactly.
     */
    @SuppressWarnings("unchecked")
    static String ticketOf(String ssn) {
        Result result = await(new Result() {{
            URSdk.attach(this).requestGetTickets();
        }});
        assertTrue(result.toString(), result.success);
        assertEquals(URSAPI.GET_TICKETS, result.api);
        for (SSOTicket ticket : (List<SSOTicket>) result.response) {
            if (ssn.equals(ticket.getUsername())) {
                return ticket.getTicket();
            }
        }
        return null;
    }

    @Test
    public void ticketsListTheAccountsLoggedInOnTheDevice() {
        // Both logins happen on the same device, so the ticket list holds one entry for each
        // account.
        mailLogin();
        mobileLogin();

        String mail = ticketOf(MAIL);
        String mobile = ticketOf(MOBILE_SSN);

        assertTrue(mail != null && mobile != null);
        assertNotEquals(mail, mobile);
    }

    @Test
    public void aTicketExchangesOnceForATokenOfItsAccount() {
        mobileLogin();
        final String ticket = ticketOf(MOBILE_SSN);

        Result result = await(new Result() {{
            URSdk.attach(this).requestExchangeToken(ticket);
        }});
        assertTrue(result.toString(), result.success);
        SSOToken token = (SSOToken) result.response;
        assertEquals(MOBILE_SSN, token.getUsername());
        assertEquals(MOBILE_SSN, standIn.accounts().session(token.getToken()).account.ssn);
        // A successful exchange also makes the exchanged token the SDK's current one.
        assertEquals(token.getToken(), NEConfig.getToken());

        // The ticket just used and a hex string that was never issued give the same business
        // error, so a spent ticket cannot be told apart from an unknown one.
        for (final String unknown : new String[] {ticket, "00112233445566778899aabbccddeeff"}) {
            Result again = await(new Result() {{
                URSdk.attach(this).requestExchangeToken(unknown);
            }});
            assertFalse(again.success);
            assertEquals(URSException.BUSINESS, again.type);
            assertEquals(ShareLoginRoutes.CODE_TICKET_INVALID, again.code);
        }
    }

    @Test
    public void aTokenOfAnotherSdkIsUpdatedAndOneOfThisSdkNeedsNone() throws Exception {
        final String token = mailLogin();
        // Updating a token with this SDK's own id and key needs no change: the call succeeds with
        // a null response and the token stays current.
        Result same = await(new Result() {{
            URSdk.attach(this).requestUpdateToken(NEConfig.getId(), NEConfig.getKey(), token);
        }});
        assertTrue(same.toString(), same.success);
        assertNull(same.response);
        assertEquals(token, NEConfig.getToken());

        // A new SDK instance and its init leave a different id and key in `NEConfig`, so the same
        // token now counts as one from another client.
        createSdk();
        await(new Result() {{
            URSdk.attach(this).requestInitMobApp();
        }});
        Result other = await(new Result() {{
            URSdk.attach(this).requestUpdateToken(NEConfig.getId(), NEConfig.getKey(), token);
        }});
        assertTrue(other.toString(), other.success);
        assertEquals(URSAPI.UPDATE_TOKEN, other.api);
        String renewed = ((NewToken) other.response).getToken();
        // The update issues a new token, makes it current, binds it to the new client id and keeps
        // it on the same mail account.
        assertNotEquals(token, renewed);
        assertEquals(renewed, NEConfig.getToken());
        assertEquals(NEConfig.getId(), standIn.accounts().clientOf(renewed).id);
        assertEquals(MAIL, standIn.accounts().session(renewed).account.ssn);
    }

    @Test
    public void aWebTicketBuildsTheAuthorizedUrl() throws Exception {
        final String mobileToken = mobileLogin();
        // The mail login comes last, so the call without a token below acts for the mail account.
        mailLogin();
        final String url = "https://mail.example/entry?a=1";
        final String url2 = "https://mail.example/fallback";
        final String domain = "mail.example";

        Result kept = await(new Result() {{
            URSdk.attach(this).aquireWebTicket(url, url2, domain);
        }});
        Result given = await(new Result() {{
            // Passing the mobile token picks the mobile account even though the mail account is
            // logged in as current.
            URSdk.attach(this).aquireWebTicket(url, url2, domain, mobileToken);
        }});

        assertTrue(kept.toString(), kept.success);
        assertTrue(given.toString(), given.success);
        WebTicket ticket = (WebTicket) kept.response;
        ShareLoginRoutes routes = ShareLoginRoutes.of(standIn);
        assertEquals(MAIL, routes.accountOfWebTicket(ticket.getTicket()));
        assertEquals(MOBILE_SSN, routes.accountOfWebTicket(((WebTicket) given.response).getTicket()));
        String recommend = ticket.getRecommendUrl();
        // The recommend URL starts with the ticket after "?", then url, url2 and product, each
        // followed by "&", and ends with the domain. The two urls are URL-encoded in UTF-8, while
        // the domain is sent as it is.
        assertTrue(recommend, recommend.contains("?ticket=" + ticket.getTicket() + "&"));
        assertTrue(recommend, recommend.contains("&url=" + URLEncoder.encode(url, "utf-8") + "&"));
        assertTrue(recommend, recommend.contains("&url2=" + URLEncoder.encode(url2, "utf-8") + "&"));
        assertTrue(recommend, recommend.contains("&product=" + standIn.product() + "&"));
        assertTrue(recommend, recommend.endsWith("&domains=" + domain));
    }
}
