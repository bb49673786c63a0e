/*
 * Exercises password login, token checks and logout through URSdk against the service that standIn
 * runs. It checks both what the callback's Result heard and what NEConfig keeps afterwards. Before
 * each test the SdkTestBase setup runs, then addAccounts registers one mail and one mobile
 * account. login() and await() turn each asynchronous request into a finished Result. The tests
 * rely on NEConfig holding only the latest login: a later login replaces the kept token, and
 * logout clears it while the service forgets the tokens it ended.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.LoginOptions.AccountType;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;

import org.junit.Before;
import org.junit.Test;

import standin.AccountBook;
import standin.SignInStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Password login, token check and logout, on a mail and a mobile account of this test. */
public class LoginTest extends SdkTestBase {

    /**
     * These credentials are registered before every test; the mail address is also the expected
     * username and SSN in the assertions below.
     */
    static final String MAIL = "h35_reader@example.com";
    static final String MAIL_PASSWORD = "reader-pass-35";
    static final String MOBILE = "13900000035";
    static final String MOBILE_PASSWORD = "mobile-pass-35";

    @Before
    public void addAccounts() {
        standIn.accounts().addMailAccount(MAIL, MAIL_PASSWORD);
        standIn.accounts().addMobileAccount(MOBILE, MOBILE_PASSWORD);
    }

    /**
     * The request is made inside the anonymous subclass's instance initializer, so the callback is
     * attached before await starts idling the main looper; options may be null, which the tests
     * use for a default mail login.
     */
    static Result login(final String user, final String password, final LoginOptions options) {
        return await(new Result() {{
            URSdk.attach(this).requestURSLogin(user, password, options);
        }});
    }

    @Test
    public void mailLoginKeepsTheAccountInEachOverload() {
        // The two-argument overload is checked in full: the reply's fields and what it stores in
        // NEConfig, namely the token, user name, SSN and the EMAIL account type.
        Result result = await(new Result() {{
            URSdk.attach(this).requestURSLogin(MAIL, MAIL_PASSWORD);
        }});

        assertTrue(result.toString(), result.success);
        assertEquals(URSAPI.LOGIN, result.api);
        URSMailAccount account = (URSMailAccount) result.response;
        assertEquals(MAIL, account.getUsername());
        assertEquals(MAIL, account.getSSN());
        assertTrue(standIn.accounts().knowsToken(account.getToken()));
        assertEquals(account.getToken(), NEConfig.getToken());
        assertEquals(MAIL, NEConfig.getUserName());
        assertEquals(MAIL, NEConfig.getSSN());
        assertEquals(AccountType.EMAIL, NEConfig.getAccountType());

        // The boolean overload and an options overload with password encryption disabled must
        // succeed too; the kept token then belongs to plain, the last login, because each login
        // overwrites NEConfig.
        Result forced = await(new Result() {{
            URSdk.attach(this).requestURSLogin(MAIL, MAIL_PASSWORD, true);
        }});
        Result plain = login(MAIL, MAIL_PASSWORD, new LoginOptions().disablePasswordEncrypt());
        assertTrue(forced.toString(), forced.success);
        assertTrue(plain.toString(), plain.success);
        assertEquals(((URSMailAccount) plain.response).getToken(), NEConfig.getToken());
    }

    @Test
    public void aWrongOrEmptyPasswordEndsInOnError() {
        // This request does reach the service, which answers with its wrong-password code, and the
        // callback reports it as a BUSINESS error.
        Result wrong = login(MAIL, "not-the-password", null);
        assertFalse(wrong.success);
        assertEquals(URSException.BUSINESS, wrong.type);
        assertEquals(SignInStandIn.CODE_WRONG_PASSWORD, wrong.code);

        // refused by the request itself (IO 1003) before anything is sent
        for (String[] pair : new String[][] {{"", MAIL_PASSWORD}, {MAIL, ""}, {MAIL, null}}) {
            // Each pair fails the same way whether the gap is in the user or in the password, and
            // a null password is treated like an empty one.
            Result empty = login(pair[0], pair[1], null);
            assertFalse(empty.success);
            assertEquals(URSException.IO, empty.type);
            assertEquals(1003, empty.code);
        }
        // No failed attempt, the wrong password included, may leave a token behind.
        assertNull(NEConfig.getToken());
    }

    @Test
    public void mobileLoginKeepsTheMobileAccount() {
        // The MOBILE account type in LoginOptions selects mobile login; the major account is the
        // number plus AccountBook.MOBILE_MAIL_SUFFIX, and NEConfig records the mobile number and
        // the MOBILE type.
        Result result = login(MOBILE, MOBILE_PASSWORD, new LoginOptions(AccountType.MOBILE));

        assertTrue(result.toString(), result.success);
        URSAccount account = (URSAccount) result.response;
        assertEquals(MOBILE, account.getMobileAccount());
        assertEquals(MOBILE + AccountBook.MOBILE_MAIL_SUFFIX, account.getMajorAccount());
        assertTrue(standIn.accounts().knowsToken(account.getToken()));
        assertEquals(account.getToken(), NEConfig.getToken());
        assertEquals(MOBILE, NEConfig.getMobile());
        assertEquals(AccountType.MOBILE, NEConfig.getAccountType());
    }

    @Test
    public void tokenCheckOfTheKeptAndAGivenToken() {
        // requestCheckToken without arguments checks the token this login kept in NEConfig, so the
        // login must come first even though its Result is not used.
        login(MAIL, MAIL_PASSWORD, null);
        Result mail = await(new Result() {{
            URSdk.attach(this).requestCheckToken();
        }});
        assertTrue(mail.toString(), mail.success);
        assertEquals(URSAPI.CHECK_TOKEN, mail.api);
        assertEquals(MAIL, ((URSMailAccount) mail.response).getSSN());

        // A mobile token is taken from a second login and then checked explicitly by type and
        // value.
        final String mobileToken = ((URSAccount) login(MOBILE, MOBILE_PASSWORD,
                new LoginOptions(AccountType.MOBILE)).response).getToken();
        Result mobile = await(new Result() {{
            URSdk.attach(this).requestCheckToken(AccountType.MOBILE, mobileToken);
        }});
        assertTrue(mobile.toString(), mobile.success);
        assertEquals(MOBILE, ((URSAccount) mobile.response).getMobileAccount());

        // A token the service never issued is rejected with the token-invalid code for either
        // account type.
        for (final AccountType kind : new AccountType[] {AccountType.EMAIL, AccountType.MOBILE}) {
            Result unknown = await(new Result() {{
                URSdk.attach(this).requestCheckToken(kind, "0123456789abcdef0123456789abcdef");
            }});
            assertFalse(unknown.success);
            assertEquals(URSException.BUSINESS, unknown.type);
            assertEquals(SignInStandIn.CODE_TOKEN_INVALID, unknown.code);
        }
    }

    @Test
    public void logoutClearsTheLoginAndTheTokenDies() {
        // Logging in mobile first and mail second leaves the mail token kept in NEConfig, so the
        // argument-less logout ends the mail session and the logout given a token ends the mobile
        // one.
        final String mobileToken = ((URSAccount) login(MOBILE, MOBILE_PASSWORD,
                new LoginOptions(AccountType.MOBILE)).response).getToken();
        final String mailToken = ((URSMailAccount) login(MAIL, MAIL_PASSWORD, null).response).getToken();

        Result kept = await(new Result() {{
            URSdk.attach(this).requestLogout();
        }});
        Result given = await(new Result() {{
            URSdk.attach(this).requestLogout(mobileToken);
        }});

        // After both logouts NEConfig holds no token or user name, the account type falls back to
        // UNKNOWN, and the service knows neither token.
        assertTrue(kept.toString(), kept.success);
        assertTrue(given.toString(), given.success);
        assertEquals(URSAPI.URS_LOGOUT, kept.api);
        assertNull(NEConfig.getToken());
        assertNull(NEConfig.getUserName());
        assertEquals(AccountType.UNKNOWN, NEConfig.getAccountType());
        assertFalse(standIn.accounts().knowsToken(mailToken));
        assertFalse(standIn.accounts().knowsToken(mobileToken));
        // A check of the ended mail token therefore fails with the token-invalid code.
        Result check = await(new Result() {{
            URSdk.attach(this).requestCheckToken(AccountType.EMAIL, mailToken);
        }});
        assertFalse(check.success);
        assertEquals(SignInStandIn.CODE_TOKEN_INVALID, check.code);
    }
}
