/*
 * Part of a stand-in for the sign-in service the SDK talks to, which cannot be had here; this is
 * not the real service. The paths of SMS codes, SMS login, user existence queries and
 * registration. The stand-in makes each SMS code for a mobile and a purpose and keeps it until it
 * is used; a test reads it with sentCode, as a user reads the text message.
 */
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SmsRoutes {

    /** The purposes of an SMS code: login (flag 1), mobile registration (flag 2), mail-user (flag 8), mobile mail. */
    public static final String PURPOSE_LOGIN = "login";
    public static final String PURPOSE_MOBILE_REGISTER = "mobile-register";
    public static final String PURPOSE_MAIL_REGISTER = "mail-register";
    public static final String PURPOSE_MOBILE_MAIL_REGISTER = "mobile-mail-register";

    /** Business errors of these paths. */
    public static final int CODE_WRONG_SMS_CODE = 414;
    public static final int CODE_NAME_TAKEN = 421;

    /** The statuses of UserExistenceQueryResult: taken, free, not a mail address. */
    public static final int STATUS_EXISTS = 421;
    public static final int STATUS_NOT_EXIST = 420;
    public static final int STATUS_ILLEGAL = 106;

    /** The mail address of a mobile mail user is the mobile number at this domain. */
    public static final String MOBILE_MAIL_DOMAIN = "@163.com";

    private static final Map<SignInStandIn, SmsRoutes> INSTALLED =
            Collections.synchronizedMap(new WeakHashMap<SignInStandIn, SmsRoutes>());

    private final SignInStandIn service;
    /** Codes by purpose and mobile. */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    private SmsRoutes(SignInStandIn service) {
        this.service = service;
    }

    public static void install(SignInStandIn s) {
        SmsRoutes r = new SmsRoutes(s);
        INSTALLED.put(s, r);
        s.route("/interfaces/yd/login1.do", SignInStandIn.ReplyForm.JSON, c -> r.sendCode(c, PURPOSE_LOGIN));
        s.route("/interfaces/yd/register1.do", SignInStandIn.ReplyForm.JSON, c -> r.sendCode(c, PURPOSE_MOBILE_REGISTER));
        s.route("/interfaces/sdk/sendRegSMSForEmailAccount.do", SignInStandIn.ReplyForm.JSON,
                c -> r.sendCode(c, PURPOSE_MAIL_REGISTER));
        s.route("/interfaces/sdk/sendRegSMSForMobEmail.do", SignInStandIn.ReplyForm.JSON, r::sendMobileMailCode);
        s.route("/interfaces/yd/login2.do", SignInStandIn.ReplyForm.JSON, r::smsLogin);
        s.route("/interfaces/yd/register2.do", SignInStandIn.ReplyForm.JSON, r::registerMobile);
        s.route("/interfaces/sdk/queryEmailAccount.do", SignInStandIn.ReplyForm.JSON, r::queryEmailAccount);
        s.route("/interfaces/sdk/queryMobEmail.do", SignInStandIn.ReplyForm.JSON, r::queryMobileMail);
        s.route("/interfaces/sdk/regEmailAccount.do", SignInStandIn.ReplyForm.JSON, r::registerEmailUser);
        s.route("/interfaces/sdk/regMobEmail.do", SignInStandIn.ReplyForm.JSON, r::registerMobileMailUser);
    }

    /** The SMS code the stand-in sent to the mobile for the purpose and that is not used yet; null when none. */
    public static String sentCode(SignInStandIn s, String mobile, String purpose) {
        SmsRoutes r = INSTALLED.get(s);
        return r == null ? null : r.codes.get(purpose + ' ' + mobile);
    }

    // ---- SMS codes ----

    /** SmsCodeResult: makes a fresh 6-digit code for the mobile and purpose, replacing any earlier one. */
    private void sendCode(StandInCall call, String purpose) throws Exception {
        call.client();
        String mobile = call.requireParam("mobile");
        codes.put(purpose + ' ' + mobile, String.format("%06d", StandInCrypto.RANDOM.nextInt(1000000)));
        call.replyJson(SignInStandIn.CODE_OK, "sms code sent");
    }

    /** The code of a mobile mail registration also names its intent flag. */
    private void sendMobileMailCode(StandInCall call) throws Exception {
        try {
            Integer.parseInt(call.requireParam("flag"));
        } catch (NumberFormatException e) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "flag is not a number");
        }
        sendCode(call, PURPOSE_MOBILE_MAIL_REGISTER);
    }

    /** Uses up the code sent to the mobile for the purpose; refused when it is not that code. */
    private void useCode(StandInCall call, String purpose, String mobile) throws StandInCall.Refusal {
        String sent = call.requireParam("smscode");
        if (!codes.remove(purpose + ' ' + mobile, sent)) {
            throw new StandInCall.Refusal(CODE_WRONG_SMS_CODE, "wrong sms code");
        }
    }

    // ---- SMS login and mobile registration (RMobileAccountWrap) ----

    /** A right login code signs the mobile in; a mobile without an account gets one without a password. */
    private void smsLogin(StandInCall call) throws Exception {
        SignInStandIn.SdkClient client = call.client();
        String mobile = call.requireParam("mobile");
        useCode(call, PURPOSE_LOGIN, mobile);
        AccountBook.Account account = service.accounts().find(mobile);
        if (account == null || !account.isMobile()) {
            account = service.accounts().addMobileAccount(mobile, null);
        }
        replyMobileAccount(call, service.accounts().issueToken(account, mobile, client),
                "1".equals(call.param("needLeakInfo")));
    }

    /** Makes a MOBILE account with the password's MD5 hex and signs it in. */
    private void registerMobile(StandInCall call) throws Exception {
        SignInStandIn.SdkClient client = call.client();
        String mobile = call.requireParam("mobile");
        String password = call.requireParam("password");
        if (service.accounts().find(mobile) != null) {
            throw new StandInCall.Refusal(CODE_NAME_TAKEN, "mobile already registered");
        }
        useCode(call, PURPOSE_MOBILE_REGISTER, mobile);
        AccountBook.Account account = service.accounts().addMobileAccountByMd5(mobile, password);
        replyMobileAccount(call, service.accounts().issueToken(account, mobile, client), false);
    }

    /** JSON code 201, message = AES(SDK key) of the URL query that URSAccount's fields read. */
    private static void replyMobileAccount(StandInCall call, AccountBook.Session session, boolean leakInfo)
            throws StandInCall.Refusal {
        AccountBook.Account account = session.account;
        call.replyJson(SignInStandIn.CODE_OK, call.encrypt(StandInCall.query(
                "ydAccount", account.mobile,
                "ssn", account.ssn,
                "token", session.token,
                "product", session.product,
                "flag_pass", account.hasPassword() ? 1 : 0,
                "flag_secuEmail", 0,
                "isleak", leakInfo ? 0 : null,
                "verify_time", session.verifiedAt)));
    }

    // ---- existence queries (UserExistenceQueryResult: code 201 and a status) ----

    private void queryEmailAccount(StandInCall call) throws Exception {
        call.client();
        String name = call.requireParam("username");
        int status = !isMailAddress(name) ? STATUS_ILLEGAL
                : service.accounts().find(name) != null ? STATUS_EXISTS : STATUS_NOT_EXIST;
        call.replyJson(SignInStandIn.CODE_OK, "query ok", Collections.singletonMap("status", status));
    }

    private void queryMobileMail(StandInCall call) throws Exception {
        call.client();
        String name = call.requireParam("mobile") + MOBILE_MAIL_DOMAIN;
        int status = service.accounts().find(name) != null ? STATUS_EXISTS : STATUS_NOT_EXIST;
        call.replyJson(SignInStandIn.CODE_OK, "query ok", Collections.singletonMap("status", status));
    }

    private static boolean isMailAddress(String name) {
        int at = name.indexOf('@');
        return at > 0 && at == name.lastIndexOf('@') && name.indexOf('.', at) > at + 1 && !name.endsWith(".");
    }

    // ---- mail-user registration (RRegisterMailUser) ----

    /** A mail account named by the user, proven by the flag-8 code sent to the mobile. */
    private void registerEmailUser(StandInCall call) throws Exception {
        String name = call.requireParam("username");
        if (!isMailAddress(name)) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "not a mail address");
        }
        registerMailUser(call, name, PURPOSE_MAIL_REGISTER);
    }

    /** A mail account named after the mobile, proven by the mobile mail code. */
    private void registerMobileMailUser(StandInCall call) throws Exception {
        registerMailUser(call, call.requireParam("mobile") + MOBILE_MAIL_DOMAIN, PURPOSE_MOBILE_MAIL_REGISTER);
    }

    private void registerMailUser(StandInCall call, String name, String purpose) throws Exception {
        SignInStandIn.SdkClient client = call.client();
        String password = call.requireParam("password");
        if (service.accounts().find(name) != null) {
            throw new StandInCall.Refusal(CODE_NAME_TAKEN, "name already taken");
        }
        useCode(call, purpose, call.requireParam("mobile"));
        AccountBook.Account account = service.accounts().addMailAccountByMd5(name, password);
        AccountBook.Session session = service.accounts().issueToken(account, name, client);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("username", account.ssn);
        user.put("token", session.token);
        user.put("alias", name);
        call.replyJson(SignInStandIn.CODE_OK, "register ok", user);
    }
}
