/*
 * Drives the SDK's SMS code, login and registration calls from start to finish against `standIn`.
 * Each test asks for a code through `URSdk`, reads the code that was sent back with
 * `SmsRoutes.sentCode`, then verifies, registers or logs in with it. Every call is an anonymous
 * `Result` subclass whose initializer issues the request, and `ok` or `await` collects its
 * success, api, response, type and code. Outcomes are checked on the reply objects, on the account
 * book of `standIn`, and on `NEConfig`, where the SDK keeps the token, mobile, SSN and account
 * type of the last login.
 */
package com.netease.loginapi;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.expose.vo.UserExistenceQueryResult;

import org.junit.Test;

import standin.SignInStandIn;
import standin.SmsRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SmsAndRegisterTest extends SdkTestBase {

    /**
     * One password serves every account these tests register, so the later password login can use
     * the same value that was set at registration.
     */
    private static final String PASSWORD = "new-pass-789";

    @Test
    public void eachIntentFlagGetsItsOwnCode() {
        String mobile = "13911110001";
        // Each flag selects its own API id: the one-argument call gives `AQUIRE_SMS_CODE`, flag 2
        // gives the mobile-register variant and flag 8 gives the email-user-register variant.
        assertEquals(URSAPI.AQUIRE_SMS_CODE, ok(new Result() {{ URSdk.attach(this).aquireSmsCode(mobile); }}).api);
        assertEquals(URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER, ok(new Result() {{ URSdk.attach(this).aquireSmsCode(2, mobile); }}).api);
        assertEquals(URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER, ok(new Result() {{ URSdk.attach(this).aquireSmsCode(8, mobile); }}).api);
        // The mobile-mail request has its own method with its own argument order, so only the code
        // it leaves behind is checked, not its api.
        ok(new Result() {{ URSdk.attach(this).acquireSmsCode4MobileMailRegister(mobile, 3); }});

        // All four codes exist for the same mobile at once, so the routes store codes by mobile
        // and purpose together, and no request replaces another's code.
        assertNotNull(SmsRoutes.sentCode(standIn, mobile, SmsRoutes.PURPOSE_LOGIN));
        assertNotNull(SmsRoutes.sentCode(standIn, mobile, SmsRoutes.PURPOSE_MOBILE_REGISTER));
        assertNotNull(SmsRoutes.sentCode(standIn, mobile, SmsRoutes.PURPOSE_MAIL_REGISTER));
        assertNotNull(SmsRoutes.sentCode(standIn, mobile, SmsRoutes.PURPOSE_MOBILE_MAIL_REGISTER));
    }

    @Test
    public void anotherFlagThrows2030BeforeSending() {
        // Flag 4 is not one of the accepted flags, so the SDK throws straight out of
        // `aquireSmsCode` instead of reporting through the `Result`.
        try {
            URSdk.attach(new Result()).aquireSmsCode(4, "13911110002");
            fail();
        } catch (URSException e) {
            assertEquals(URSException.RUNTIME, e.getType());
            assertEquals(2030, e.getCode());
        }
        // No id was left in `NEConfig`, so the call stopped before any exchange with the server
        // that would set one.
        assertNull(NEConfig.getId());
    }

    @Test
    public void smsLoginGivesTheMobileAccountAndKeepsItsToken() {
        String mobile = "13911110003";
        // Flag 1 is read back under `PURPOSE_LOGIN` by `smsCode`.
        String sms = smsCode(1, mobile);

        Result result = ok(new Result() {{ URSdk.attach(this).vertifySmsCode(mobile, sms, null); }});

        URSAccount account = (URSAccount) result.response;
        assertEquals(mobile, account.getMobileAccount());
        // The returned token is a live session on the server side, and the next lines show the SDK
        // also stored it and the mobile as its current login.
        assertTrue(standIn.accounts().knowsToken(account.getToken()));
        assertEquals(account.getToken(), NEConfig.getToken());
        assertEquals(mobile, NEConfig.getMobile());
    }

    @Test
    public void smsLoginRefusesAWrongCodeAndAnEmptyMobile() {
        String mobile = "13911110004";
        String sms = smsCode(1, mobile);
        // Appending a digit gives a code one character longer than the one sent, so it can never
        // match, and the server answers with its wrong-code business error.
        Result wrong = await(new Result() {{ URSdk.attach(this).vertifySmsCode(mobile, sms + "9", null); }});
        assertFalse(wrong.success);
        assertEquals(URSException.BUSINESS, wrong.type);
        assertEquals(SmsRoutes.CODE_WRONG_SMS_CODE, wrong.code);

        // An empty mobile fails as an IO error with code 1003, not as the server's business error
        // that the wrong code produced.
        Result empty = await(new Result() {{ URSdk.attach(this).vertifySmsCode("", sms, null); }});
        assertFalse(empty.success);
        assertEquals(URSException.IO, empty.type);
        assertEquals(1003, empty.code);
        // The sent login code is still recorded after both failed attempts, so neither failure
        // used it up.
        assertEquals(sms, SmsRoutes.sentCode(standIn, mobile, SmsRoutes.PURPOSE_LOGIN));
    }

    @Test
    public void mobileRegistrationMakesAMobileAccountThatLogsInByPassword() {
        String mobile = "13911110005";
        // Flag 2 is read back under `PURPOSE_MOBILE_REGISTER`.
        String sms = smsCode(2, mobile);
        URSAccount account = (URSAccount) ok(new Result() {{
            URSdk.attach(this).registerMobileAccount(new MobileRegisterInfo(mobile, sms, PASSWORD));
        }}).response;
        assertEquals(mobile, account.getMobileAccount());
        // Registering with a password marks the new account as having one, which the password
        // login below relies on.
        assertTrue(account.hasPasswordSet());

        ok(new Result() {{
            URSdk.attach(this).requestURSLogin(mobile, PASSWORD, new LoginOptions(LoginOptions.AccountType.MOBILE));
        }});
        // A login with `AccountType.MOBILE` leaves that account type and the mobile in `NEConfig`.
        assertEquals(LoginOptions.AccountType.MOBILE, NEConfig.getAccountType());
        assertEquals(mobile, NEConfig.getMobile());
    }

    @Test
    public void existenceQueriesTellATakenNameFromAFreeOne() {
        // `SignInStandIn.MAIL_USER` already exists before any test runs, so its query must report
        // it as taken.
        UserExistenceQueryResult taken = (UserExistenceQueryResult) ok(new Result() {{
            URSdk.attach(this).queryIfEmailUserExist(SignInStandIn.MAIL_USER);
        }}).response;
        assertEquals(UserExistenceQueryResult.EMAIL_USER_EXIST, taken.getQueryResult());
        assertFalse(taken.isNotExist());

        UserExistenceQueryResult free = (UserExistenceQueryResult) ok(new Result() {{
            URSdk.attach(this).queryIfEmailUserExist("nobody_yet@example.com");
        }}).response;
        assertEquals(UserExistenceQueryResult.EMAIL_USER_NOT_EXIST, free.getQueryResult());
        assertTrue(free.isNotExist());

        // A mobile that was never registered reports not-existing through the mobile-mail query as
        // well.
        UserExistenceQueryResult mobile = (UserExistenceQueryResult) ok(new Result() {{
            URSdk.attach(this).queryIfMobileMailUserExist("13911110006");
        }}).response;
        assertTrue(mobile.isNotExist());
    }

    @Test
    public void emailUserRegistrationGivesTheNewUserWhoThenLogsIn() {
        String name = "fresh_user@example.com";
        String mobile = "13911110007";
        // Flag 8 falls through to `PURPOSE_MAIL_REGISTER` in `smsCode`.
        String sms = smsCode(8, mobile);
        URSMailAccount user = (URSMailAccount) ok(new Result() {{
            URSdk.attach(this).registerEmailUser(new EmailUserRegInfo(name, PASSWORD, mobile, sms));
        }}).response;
        // The new user's SSN is the exact name that was registered, and registration already
        // opened a session for its token.
        assertEquals(name, user.getSSN());
        assertTrue(standIn.accounts().knowsToken(user.getToken()));

        // The two-argument login takes no account type and logs in by the mail name.
        ok(new Result() {{ URSdk.attach(this).requestURSLogin(name, PASSWORD); }});
        assertEquals(name, NEConfig.getSSN());
    }

    @Test
    public void mobileMailRegistrationGivesTheNewUserWhoThenLogsIn() {
        String mobile = "13911110008";
        // This test asks for the code and reads it itself: in `smsCode`, flag 3 would fall through
        // to `PURPOSE_MAIL_REGISTER` and read the wrong code.
        ok(new Result() {{ URSdk.attach(this).acquireSmsCode4MobileMailRegister(mobile, 3); }});
        String sms = SmsRoutes.sentCode(standIn, mobile, SmsRoutes.PURPOSE_MOBILE_MAIL_REGISTER);
        URSMailAccount user = (URSMailAccount) ok(new Result() {{
            URSdk.attach(this).registerMobileMailUser(new MobileUserRegInfo(mobile, sms, PASSWORD));
        }}).response;
        // The mobile-mail account's SSN is the mobile followed by `MOBILE_MAIL_DOMAIN`, and the
        // login below uses that SSN, not the bare number.
        assertEquals(mobile + SmsRoutes.MOBILE_MAIL_DOMAIN, user.getSSN());

        UserExistenceQueryResult now = (UserExistenceQueryResult) ok(new Result() {{
            URSdk.attach(this).queryIfMobileMailUserExist(mobile);
        }}).response;
        // After registration, the existence query reports the mobile as an existing user, so
        // registration and the query read the same accounts.
        assertEquals(UserExistenceQueryResult.MOBILE_USER_EXIST, now.getQueryResult());
        ok(new Result() {{ URSdk.attach(this).requestURSLogin(user.getSSN(), PASSWORD); }});
    }

    @Test
    public void mailRegistrationRefusesATakenNameOrAWrongCode() {
        String mobile = "13911110009";
        String sms = smsCode(8, mobile);
        // This request uses a valid code, so the only reason left for refusing it is the taken
        // name.
        Result taken = await(new Result() {{
            URSdk.attach(this).registerEmailUser(new EmailUserRegInfo(SignInStandIn.MAIL_USER, PASSWORD, mobile, sms));
        }});
        assertFalse(taken.success);
        assertEquals(SmsRoutes.CODE_NAME_TAKEN, taken.code);

        // This request uses a free name with a code one digit too long, so the only reason left
        // for refusing it is the wrong code.
        Result wrong = await(new Result() {{
            URSdk.attach(this).registerEmailUser(new EmailUserRegInfo("other_user@example.com", PASSWORD, mobile, sms + "9"));
        }});
        assertFalse(wrong.success);
        assertEquals(SmsRoutes.CODE_WRONG_SMS_CODE, wrong.code);
    }

    /** Asks for the code of the flag and reads it from the stand-in, as the user reads the text. */
    private static String smsCode(int flag, String mobile) {
        // The request must succeed before reading the code; otherwise `sentCode` would have
        // nothing to return.
        ok(new Result() {{ URSdk.attach(this).aquireSmsCode(flag, mobile); }});
        // Flag 1 maps to login and flag 2 to mobile register; every other flag maps to mail
        // register, so only flags 1, 2 and 8 read back the right purpose.
        String purpose = flag == 1 ? SmsRoutes.PURPOSE_LOGIN
                : flag == 2 ? SmsRoutes.PURPOSE_MOBILE_REGISTER : SmsRoutes.PURPOSE_MAIL_REGISTER;
        return SmsRoutes.sentCode(standIn, mobile, purpose);
    }

    /**
     * Waits for the result and fails the test unless it succeeded, with the `Result`'s `toString`
     * as the failure message; returning it lets callers read the api or response.
     */
    private static Result ok(Result result) {
        await(result);
        assertTrue(result.toString(), result.success);
        return result;
    }
}
