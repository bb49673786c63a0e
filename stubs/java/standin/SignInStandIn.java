/*
 * A stand-in for the sign-in service the SDK talks to, which cannot be had here; this is not the
 * real service. A plain in-process HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1
 * with a free port, for tests and the README example. Every reply is computed from the request:
 * it decrypts what the SDK sends, keeps SDK clients, accounts and tokens in memory, and answers in
 * the form the SDK's readers parse. At start it also sets the system properties that the stand-in
 * of the native library (stubs/native/ursandroidcore.c) answers NELoginJni with, from material it
 * generates with the JDK.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SignInStandIn {

    /** The one product the stand-in knows; any other is refused at init. */
    public static final String PRODUCT = "standin-product";
    /** The SDK version that SdkInitRequest signs. */
    public static final String SDK_VERSION = "2.1.5.0";

    /** Accounts made at start. */
    public static final String MAIL_USER = "standin_user@example.com";
    public static final String MAIL_PASSWORD = "mail-pass-123";
    public static final String MOBILE = "13800000000";
    public static final String MOBILE_PASSWORD = "mobile-pass-456";

    /** Reply codes: success, then the business errors of the stand-in. */
    public static final int CODE_OK = 201;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_UNKNOWN_SDK = 401;
    public static final int CODE_TOKEN_INVALID = 410;
    public static final int CODE_UNKNOWN_PRODUCT = 412;
    public static final int CODE_BAD_SIGN = 413;
    public static final int CODE_NO_ACCOUNT = 420;
    public static final int CODE_WRONG_PASSWORD = 460;
    public static final int CODE_SERVICE_ERROR = 500;

    /** The system properties read by the native stand-in. */
    public static final String CONST_PROPERTY_PREFIX = "ursandroidcore.const.";
    public static final String EMULATOR_PROPERTY = "ursandroidcore.emulator";

    /** How a path answers: JSON for the SDK's BaseResult types, text lines for ErrorResult types. */
    public enum ReplyForm { JSON, TEXT }

    /** Serves one path: reads the call and writes one reply, or throws a Refusal. */
    public interface Handler {
        void handle(StandInCall call) throws Exception;
    }

    /** An SDK instance that went through init: the id and key it was issued. */
    public static final class SdkClient {
        public final String id;
        public final String key;
        public final String product;
        public final String uniqueId;

        SdkClient(String id, String key, String product, String uniqueId) {
            this.id = id;
            this.key = key;
            this.product = product;
            this.uniqueId = uniqueId;
        }
    }

    private static final class Route {
        final ReplyForm form;
        final Handler handler;

        Route(ReplyForm form, Handler handler) {
            this.form = form;
            this.handler = handler;
        }
    }

    private final String product = PRODUCT;
    private final KeyPair serviceKeys;
    private final KeyPair productKeys;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final Map<String, SdkClient> clients = new ConcurrentHashMap<String, SdkClient>();
    private final AccountBook accounts = new AccountBook();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Generates the key pairs of the service and the product, sets the native constants (once per
     * JVM: a later instance keeps the values already set) and makes the start accounts. Call
     * {@link #start()} to serve.
     */
    public SignInStandIn() {
        try {
            serviceKeys = StandInCrypto.newRsaKeyPair();
            productKeys = StandInCrypto.newRsaKeyPair();
            installNativeConstants();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("stand-in key material", e);
        }
        accounts.addMailAccount(MAIL_USER, MAIL_PASSWORD);
        accounts.addMobileAccount(MOBILE, MOBILE_PASSWORD);

        route("/services/initSdk", ReplyForm.JSON, this::initSdk);
        route("/services/initMobApp", ReplyForm.TEXT, this::initMobApp);
        route("/services/safeUserLoginForMob", ReplyForm.TEXT, this::userLogin);
        route("/services/checkMobToken", ReplyForm.TEXT, this::checkUserToken);
        route("/services/safeRemoveMobToken", ReplyForm.JSON, this::logout);
        route("/interfaces/yd/pwdlogin.do", ReplyForm.JSON, this::mobileLogin);
        route("/interfaces/yd/checkToken.do", ReplyForm.JSON, this::checkMobileToken);
        // the routes of each further area, one line each:
        LogRoutes.install(this);
        ShareLoginRoutes.install(this);
        OauthQrRoutes.install(this);
        SmsRoutes.install(this);
    }

    // ---- life cycle and what tests read ----

    public synchronized SignInStandIn start() throws IOException {
        if (server != null) {
            return this;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sign-in-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** "http://127.0.0.1:PORT", for NEConfig.setHost. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    public String product() {
        return product;
    }

    /** The service's RSA public key, hex of its X.509 encoding, as RsaUtil reads it. */
    public String servicePublicKeyHex() {
        return StandInCrypto.keyHex(serviceKeys.getPublic());
    }

    /** The product's RSA private key, hex of its PKCS#8 encoding, as RsaUtil reads it. */
    public String productPrivateKeyHex() {
        return StandInCrypto.keyHex(productKeys.getPrivate());
    }

    public AccountBook accounts() {
        return accounts;
    }

    /** The client issued this SDK id at init; null when unknown. */
    public SdkClient sdkClient(String id) {
        return id == null ? null : clients.get(id);
    }

    /** Adds or replaces the handler of a path. */
    public SignInStandIn route(String path, ReplyForm form, Handler handler) {
        routes.put(path, new Route(form, handler));
        return this;
    }

    // ---- native constants ----

    private static synchronized void installNativeConstants() throws GeneralSecurityException {
        // 1: a product-style RSA private key, hex PKCS#8 (RsaUtil.sign in RecoverLogRequest).
        if (System.getProperty(CONST_PROPERTY_PREFIX + 1) == null) {
            setConst(1, StandInCrypto.keyHex(StandInCrypto.newRsaKeyPair().getPrivate()));
        }
        // 2: KeyManager2's static AES key, 128 bits as hex.
        if (System.getProperty(CONST_PROPERTY_PREFIX + 2) == null) {
            setConst(2, StandInCrypto.newAesKey());
        }
        // 3: an RSA private key, base64 PKCS#8 (CryptoUtil2.loadPrivateKey).
        if (System.getProperty(CONST_PROPERTY_PREFIX + 3) == null) {
            setConst(3, Base64.getEncoder().encodeToString(
                    StandInCrypto.newRsaKeyPair().getPrivate().getEncoded()));
        }
        // 4, 5: the AES algorithm and transformation of CryptoUtil and KeyCipher.
        if (System.getProperty(CONST_PROPERTY_PREFIX + 4) == null) {
            setConst(4, StandInCrypto.AES_ALGORITHM);
        }
        if (System.getProperty(CONST_PROPERTY_PREFIX + 5) == null) {
            setConst(5, StandInCrypto.AES_TRANSFORMATION);
        }
        // 6: KeyManager2's digest; MD5 gives 32 hex chars, a 128-bit key for KeyCipher.
        if (System.getProperty(CONST_PROPERTY_PREFIX + 6) == null) {
            setConst(6, "MD5");
        }
        if (System.getProperty(EMULATOR_PROPERTY) == null) {
            System.setProperty(EMULATOR_PROPERTY, "false");
        }
    }

    private static void setConst(int n, String value) {
        System.setProperty(CONST_PROPERTY_PREFIX + n, value);
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 404, "text/plain;charset=utf-8", "no such path: " + path);
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain;charset=utf-8", "POST only");
                return;
            }
            byte[] raw = readAll(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            StandInCall call = new StandInCall(this, path, route.form, body);
            call.rawBody = raw;
            try {
                route.handler.handle(call);
            } catch (StandInCall.Refusal refusal) {
                call.replyRefusal(refusal);
            } catch (Exception e) {
                System.err.println("[sign-in stand-in] " + path + ": " + e);
                call.replyRefusal(new StandInCall.Refusal(CODE_SERVICE_ERROR, "service error: " + e));
            }
            if (call.body() == null) {
                call.replyRefusal(new StandInCall.Refusal(CODE_SERVICE_ERROR, "no reply"));
            }
            send(exchange, 200, call.contentType(), call.body());
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private SdkClient newClient(String product, String uniqueId) {
        String id;
        do {
            id = StandInCrypto.randomHex(8);
        } while (clients.containsKey(id));
        SdkClient client = new SdkClient(id, StandInCrypto.newAesKey(), product, uniqueId);
        clients.put(id, client);
        return client;
    }

    private void checkProduct(String name) throws StandInCall.Refusal {
        if (!product.equals(name)) {
            throw new StandInCall.Refusal(CODE_UNKNOWN_PRODUCT, "unknown product: " + name);
        }
    }

    // ---- paths ----

    /**
     * Init: pinfo is RSA(service key) of 4 random chars and the request's AES key; params,
     * encrypted with that key, hold uniqueID, ctt and the product's signature (URL-encoded) over
     * product + version + uniqueID + ctt. Answers rk = RSA(product key) of a session key and
     * message = AES(session key) of {"id","key","sign"}, sign by the service over id + key.
     */
    private void initSdk(StandInCall call) throws Exception {
        String productName = call.requireField("product");
        checkProduct(productName);

        String plain;
        try {
            plain = new String(StandInCrypto.rsaDecrypt(call.requireField("pinfo"), serviceKeys.getPrivate()),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new StandInCall.Refusal(CODE_BAD_REQUEST, "pinfo cannot be decrypted");
        }
        if (plain.length() < 32) {
            throw new StandInCall.Refusal(CODE_BAD_REQUEST, "pinfo holds no key");
        }
        Map<String, String> params = call.decryptParams(plain.substring(plain.length() - 32));
        String uniqueId = params.get("uniqueID");
        String ctt = params.get("ctt");
        String sign = params.get("sign");
        if (uniqueId == null || ctt == null || sign == null) {
            throw new StandInCall.Refusal(CODE_BAD_REQUEST, "uniqueID, ctt and sign are required");
        }
        if (!StandInCrypto.verify(productKeys.getPublic(), StandInCall.urlDecode(sign),
                productName + SDK_VERSION + uniqueId + ctt)) {
            throw new StandInCall.Refusal(CODE_BAD_SIGN, "bad signature");
        }

        SdkClient client = newClient(productName, uniqueId);
        String sessionKey = StandInCrypto.newAesKey();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", client.id);
        data.put("key", client.key);
        data.put("sign", StandInCrypto.sign(serviceKeys.getPrivate(), client.id + client.key));
        String message = StandInCrypto.aesEncrypt(StandInCall.toJson(data), sessionKey);
        String rk = StandInCrypto.rsaEncrypt(sessionKey.getBytes(StandardCharsets.US_ASCII), productKeys.getPublic());
        call.replyJson(CODE_OK, message, Collections.singletonMap("rk", rk));
    }

    /** Old init: plain fields product and uniqueID; answers id and key in clear as the last line. */
    private void initMobApp(StandInCall call) throws Exception {
        String productName = call.requireField("product");
        checkProduct(productName);
        SdkClient client = newClient(productName, call.requireField("uniqueID"));
        call.replyText(CODE_OK, "init ok", StandInCall.query("id", client.id, "key", client.key));
    }

    /** Mail account login (RLogin): username and password (plain or MD5 hex). */
    private void userLogin(StandInCall call) throws Exception {
        SdkClient client = call.client();
        String username = call.requireParam("username");
        AccountBook.Account account = accounts.find(username);
        if (account == null) {
            throw new StandInCall.Refusal(CODE_NO_ACCOUNT, "no such account");
        }
        if (!account.passwordMatches(call.requireParam("password"), false)) {
            throw new StandInCall.Refusal(CODE_WRONG_PASSWORD, "wrong password");
        }
        AccountBook.Session session = accounts.issueToken(account, username, client);
        String result = call.encrypt(StandInCall.query(
                "token", session.token, "username", account.ssn, "aliasuser", username));
        call.replyText(CODE_OK, "login ok", StandInCall.query("result", result));
    }

    /** Token check of a mail account (RCheckToken). */
    private void checkUserToken(StandInCall call) throws Exception {
        call.client();
        AccountBook.Session session = liveSession(call);
        call.replyText(CODE_OK, "token ok",
                StandInCall.query("username", session.account.ssn, "aliasuser", session.alias));
    }

    /** Logout (LogoutResult): forgets the token. */
    private void logout(StandInCall call) throws Exception {
        call.client();
        if (!accounts.forget(call.requireParam("token"))) {
            throw new StandInCall.Refusal(CODE_TOKEN_INVALID, "token invalid");
        }
        call.replyJson(CODE_OK, "logout ok");
    }

    /** Mobile account password login (RMobileAccountWrap): mobile and MD5 hex password. */
    private void mobileLogin(StandInCall call) throws Exception {
        SdkClient client = call.client();
        AccountBook.Account account = accounts.find(call.requireParam("mobile"));
        if (account == null || !account.isMobile()) {
            throw new StandInCall.Refusal(CODE_NO_ACCOUNT, "no such mobile account");
        }
        if (!account.passwordMatches(call.requireParam("password"), true)) {
            throw new StandInCall.Refusal(CODE_WRONG_PASSWORD, "wrong password");
        }
        AccountBook.Session session = accounts.issueToken(account, account.mobile, client);
        replyMobileAccount(call, session, "1".equals(call.param("needLeakInfo")));
    }

    /** Token check of a mobile account (RMobileAccountWrap). */
    private void checkMobileToken(StandInCall call) throws Exception {
        call.client();
        AccountBook.Session session = liveSession(call);
        if (!session.account.isMobile()) {
            throw new StandInCall.Refusal(CODE_TOKEN_INVALID, "not a mobile account token");
        }
        replyMobileAccount(call, session, false);
    }

    private AccountBook.Session liveSession(StandInCall call) throws StandInCall.Refusal {
        AccountBook.Session session = accounts.session(call.requireParam("token"));
        if (session == null) {
            throw new StandInCall.Refusal(CODE_TOKEN_INVALID, "token invalid");
        }
        return session;
    }

    /** JSON code 201, message = AES(SDK key) of the URL query that URSAccount's fields read. */
    private void replyMobileAccount(StandInCall call, AccountBook.Session session, boolean leakInfo)
            throws StandInCall.Refusal {
        AccountBook.Account account = session.account;
        String query = StandInCall.query(
                "ydAccount", account.mobile,
                "ssn", account.ssn,
                "token", session.token,
                "product", session.product,
                "flag_pass", account.hasPassword() ? 1 : 0,
                "flag_secuEmail", 0,
                "isleak", leakInfo ? 0 : null,
                "verify_time", session.verifiedAt);
        call.replyJson(CODE_OK, call.encrypt(query));
    }
}
