/*
 * Part of a stand-in for the sign-in service the SDK talks to, which cannot be had here; this is
 * not the real service. The paths of third-party login and QR-code login:
 * - /outerLogin/oauth2/exchageMobLoginToken.do and /outerLogin/oauth2/exchageAlipayOauthToken.do
 *   exchange a third party's access token (and open id) for a login of the stand-in's own. No
 *   third party is called: the stand-in also plays the third party's token issuer
 *   ({@link #thirdPartyToken}), and only tokens it issued are taken.
 * - /services/qrcodenotify: the stand-in keeps the uuids of the QR codes it made
 *   ({@link #newQrCode}); optflag -1 marks a uuid scanned, optflag 9 marks it confirmed by the
 *   account of the login token sent.
 */
package standin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class OauthQrRoutes {

    public static final String MOB_TOKEN_PATH = "/outerLogin/oauth2/exchageMobLoginToken.do";
    public static final String ALIPAY_PATH = "/outerLogin/oauth2/exchageAlipayOauthToken.do";
    public static final String QR_NOTIFY_PATH = "/services/qrcodenotify";
    /** The host and path of the QR codes the stand-in makes, as QrLoginRequest checks the host. */
    public static final String QR_URL_PREFIX = "https://login.example/qr?";

    /** The third-party login types the stand-in knows, by INELoginAPI's numbers. */
    private static final Map<Integer, String> THIRD_PARTIES = new LinkedHashMap<Integer, String>();
    static {
        THIRD_PARTIES.put(0, "alipay");
        THIRD_PARTIES.put(1, "qq");
        THIRD_PARTIES.put(3, "weibo");
        THIRD_PARTIES.put(13, "wechat");
        THIRD_PARTIES.put(29, "qqunion");
    }

    private static final Map<SignInStandIn, OauthQrRoutes> INSTANCES =
            Collections.synchronizedMap(new WeakHashMap<SignInStandIn, OauthQrRoutes>());

    /** A grant of the third party: its login type and the user (open id) it stands for. */
    private static final class Grant {
        final int type;
        final String openId;

        Grant(int type, String openId) {
            this.type = type;
            this.openId = openId;
        }
    }

    /** A QR code the stand-in made, as a web page would show it. */
    public static final class QrCode {
        public final String uuid;
        public final String product;
        /** Set when a scan was told (optflag -1). */
        public volatile boolean scanned;
        /** The main account name that confirmed the login (optflag 9); null until then. */
        public volatile String confirmedBy;

        QrCode(String uuid, String product) {
            this.uuid = uuid;
            this.product = product;
        }

        /** The URL the QR code holds: host login.example, p the product, u the uuid. */
        public String url() {
            return QR_URL_PREFIX + StandInCall.query("p", product, "u", uuid);
        }
    }

    private final SignInStandIn service;
    private final Map<String, Grant> grants = new ConcurrentHashMap<String, Grant>();
    private final Map<String, QrCode> qrCodes = new ConcurrentHashMap<String, QrCode>();
    private final Map<String, AtomicInteger> posts = new ConcurrentHashMap<String, AtomicInteger>();
    private volatile boolean withholdResults;

    private OauthQrRoutes(SignInStandIn service) {
        this.service = service;
    }

    public static void install(SignInStandIn s) {
        OauthQrRoutes routes = new OauthQrRoutes(s);
        INSTANCES.put(s, routes);
        s.route(MOB_TOKEN_PATH, SignInStandIn.ReplyForm.JSON, routes::exchangeMobToken);
        s.route(ALIPAY_PATH, SignInStandIn.ReplyForm.JSON, routes::exchangeAlipayToken);
        s.route(QR_NOTIFY_PATH, SignInStandIn.ReplyForm.JSON, routes::qrNotify);
    }

    /** The routes installed on that stand-in. */
    public static OauthQrRoutes of(SignInStandIn s) {
        return INSTANCES.get(s);
    }

    // ---- what tests use ----

    /** As the third party would: issues an access token for its user openId. */
    public String thirdPartyToken(int type, String openId) {
        if (!THIRD_PARTIES.containsKey(type)) {
            throw new IllegalArgumentException("unknown third party " + type);
        }
        String token = StandInCrypto.randomHex(16);
        grants.put(token, new Grant(type, openId));
        return token;
    }

    /** The main account name the stand-in gives the user openId of that third party. */
    public static String accountOf(int type, String openId) {
        return THIRD_PARTIES.get(type) + "_" + openId + "@oauth.standin";
    }

    /** Makes a QR code for the stand-in's product, as the login web page would. */
    public QrCode newQrCode() {
        QrCode code = new QrCode(StandInCrypto.randomHex(12), service.product());
        qrCodes.put(code.uuid, code);
        return code;
    }

    /** How many requests reached the path. */
    public int posts(String path) {
        AtomicInteger n = posts.get(path);
        return n == null ? 0 : n.get();
    }

    /**
     * While set, a successful exchange is answered with its code and description but without its
     * result: a faulty service, which the SDK must not take as a login.
     */
    public void withholdResults(boolean withhold) {
        this.withholdResults = withhold;
    }

    // ---- paths ----

    private void count(StandInCall call) {
        posts.computeIfAbsent(call.path(), p -> new AtomicInteger()).incrementAndGet();
    }

    /** QQ, QQ union id, WeChat, Weibo: params loginType, accessToken and openId. */
    private void exchangeMobToken(StandInCall call) throws Exception {
        count(call);
        try {
            int type = loginType(call);
            if (type == 0) {
                throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "Alipay has its own path");
            }
            exchange(call, type, call.requireParam("openId"));
        } catch (StandInCall.Refusal refusal) {
            replyExchange(call, refusal.code, refusal.getMessage(), refusal.getMessage());
        }
    }

    /** Alipay: loginType 0 and accessToken; the token alone names the user. */
    private void exchangeAlipayToken(StandInCall call) throws Exception {
        count(call);
        try {
            if (loginType(call) != 0) {
                throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "loginType must be 0");
            }
            exchange(call, 0, null);
        } catch (StandInCall.Refusal refusal) {
            replyExchange(call, refusal.code, refusal.getMessage(), refusal.getMessage());
        }
    }

    private static int loginType(StandInCall call) throws StandInCall.Refusal {
        try {
            return Integer.parseInt(call.requireParam("loginType"));
        } catch (NumberFormatException e) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "bad loginType");
        }
    }

    /**
     * Takes a token this stand-in issued as the third party of that type (and, when given, for
     * that open id), finds or makes the account of that user, and logs it in: result =
     * AES(SDK key) of {"username","token"}.
     */
    private void exchange(StandInCall call, int type, String openId) throws StandInCall.Refusal {
        SignInStandIn.SdkClient client = call.client();
        Grant grant = grants.get(call.requireParam("accessToken"));
        if (grant == null || grant.type != type || (openId != null && !openId.equals(grant.openId))) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_TOKEN_INVALID, "third-party token invalid");
        }
        String ssn = accountOf(type, grant.openId);
        AccountBook accounts = service.accounts();
        AccountBook.Account account;
        synchronized (accounts) {
            account = accounts.find(ssn);
            if (account == null) {
                account = accounts.addMailAccount(ssn, null);
            }
        }
        AccountBook.Session session = accounts.issueToken(account, ssn, client.product);
        Map<String, Object> login = new LinkedHashMap<String, Object>();
        login.put("username", account.ssn);
        login.put("token", session.token);
        String result = withholdResults ? null : call.encrypt(StandInCall.toJson(login));
        replyExchange(call, SignInStandIn.CODE_OK, "exchange ok", result);
    }

    /** RExchangeOauthToken reads retCode, retDesc and result (code and message mirror them). */
    private static void replyExchange(StandInCall call, int code, String description, String result) {
        Map<String, Object> extra = new LinkedHashMap<String, Object>();
        extra.put("retCode", code);
        extra.put("retDesc", description);
        if (result != null) {
            extra.put("result", result);
        }
        call.replyJson(code, description, extra);
    }

    /**
     * QR notify: params product and uuid of a QR code the stand-in made, optflag -1 (scanned) or
     * 9 (confirmed by the account of the token param). JSON {"code":201,"message":...}.
     */
    private void qrNotify(StandInCall call) throws Exception {
        count(call);
        call.client();
        QrCode code = qrCodes.get(call.requireParam("uuid"));
        if (code == null || !code.product.equals(call.requireParam("product"))) {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "unknown QR code");
        }
        String optflag = call.requireParam("optflag");
        if ("-1".equals(optflag)) {
            code.scanned = true;
            call.replyJson(SignInStandIn.CODE_OK, "QR code scanned");
        } else if ("9".equals(optflag)) {
            AccountBook.Session session = service.accounts().session(call.requireParam("token"));
            if (session == null) {
                throw new StandInCall.Refusal(SignInStandIn.CODE_TOKEN_INVALID, "token invalid");
            }
            code.scanned = true;
            code.confirmedBy = session.account.ssn;
            call.replyJson(SignInStandIn.CODE_OK, "QR login confirmed");
        } else {
            throw new StandInCall.Refusal(SignInStandIn.CODE_BAD_REQUEST, "unknown optflag " + optflag);
        }
    }
}
