/*
 * Part of a stand-in for the sign-in service the SDK talks to, which cannot be had here; this is
 * not the real service. The accounts and login tokens of the stand-in, kept in memory only.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountBook {

    /** The suffix of the main account (ssn) of a mobile account, as the SDK's code checks it. */
    public static final String MOBILE_MAIL_SUFFIX = "@mobile.163.com";

    public static final class Account {
        /** The main account name (ssn). */
        public final String ssn;
        /** The mobile number, for a mobile account; else null. */
        public final String mobile;
        private volatile String password;
        /** Kept instead of the password by an account made from its MD5 hex only (registration). */
        private volatile String passwordMd5;

        Account(String ssn, String mobile, String password) {
            this.ssn = ssn;
            this.mobile = mobile;
            this.password = password;
        }

        public boolean isMobile() {
            return mobile != null;
        }

        /** The password as the SDK sends it: plain, or its MD5 hex when the SDK hashes it. */
        boolean passwordMatches(String sent, boolean md5Only) {
            if (sent != null && passwordMd5 != null) {
                return sent.equalsIgnoreCase(passwordMd5);
            }
            if (sent == null || password == null) {
                return false;
            }
            if (sent.equalsIgnoreCase(StandInCrypto.md5(password))) {
                return true;
            }
            return !md5Only && sent.equals(password);
        }

        public boolean hasPassword() {
            return passwordMd5 != null || password != null && !password.isEmpty();
        }

        public void setPassword(String password) {
            this.password = password;
            this.passwordMd5 = null;
        }
    }

    /** What a login token stands for. */
    public static final class Session {
        public final String token;
        public final Account account;
        /** The name the user signed in with. */
        public final String alias;
        public final String product;
        public final long verifiedAt;

        Session(String token, Account account, String alias, String product, long verifiedAt) {
            this.token = token;
            this.account = account;
            this.alias = alias;
            this.product = product;
            this.verifiedAt = verifiedAt;
        }
    }

    /** Accounts by main account name and, for mobile accounts, by mobile number. */
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    public Account addMailAccount(String mail, String password) {
        Account account = new Account(mail, null, password);
        accounts.put(mail, account);
        return account;
    }

    public Account addMobileAccount(String mobile, String password) {
        Account account = new Account(mobile + MOBILE_MAIL_SUFFIX, mobile, password);
        accounts.put(account.ssn, account);
        accounts.put(mobile, account);
        return account;
    }

    /** By main account name or mobile number; null when unknown. */
    public Account find(String name) {
        return name == null ? null : accounts.get(name);
    }

    Session issueToken(Account account, String alias, String product) {
        String token;
        do {
            token = StandInCrypto.randomHex(24);
        } while (sessions.containsKey(token));
        Session session = new Session(token, account, alias, product, System.currentTimeMillis());
        sessions.put(token, session);
        return session;
    }

    /** The session of a live token; null when unknown or logged out. */
    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public boolean knowsToken(String token) {
        return session(token) != null;
    }

    /** Forgets a token; false when it was not known. */
    boolean forget(String token) {
        return token != null && sessions.remove(token) != null;
    }

    /** A mail account made at registration, which sends the password's MD5 hex only. */
    public Account addMailAccountByMd5(String mail, String passwordMd5) {
        Account account = addMailAccount(mail, null);
        account.passwordMd5 = passwordMd5;
        return account;
    }

    /** A mobile account made at registration, which sends the password's MD5 hex only. */
    public Account addMobileAccountByMd5(String mobile, String passwordMd5) {
        Account account = addMobileAccount(mobile, null);
        account.passwordMd5 = passwordMd5;
        return account;
    }

    // ---- the SDK client (and so the device) each token went to; for the shared login tickets ----

    private final Map<String, SignInStandIn.SdkClient> clientOfToken =
            new ConcurrentHashMap<String, SignInStandIn.SdkClient>();

    /** Issues a token as {@link #issueToken(Account, String, String)} does and notes the client it went to. */
    Session issueToken(Account account, String alias, SignInStandIn.SdkClient client) {
        Session session = issueToken(account, alias, client.product);
        clientOfToken.put(session.token, client);
        return session;
    }

    /** The SDK client a live token was issued to; null when unknown, logged out or not noted. */
    public SignInStandIn.SdkClient clientOf(String token) {
        return knowsToken(token) ? clientOfToken.get(token) : null;
    }

    /** The live sessions issued to SDK clients on the device of that uniqueID. */
    public java.util.List<Session> sessionsOnDevice(String uniqueId) {
        java.util.List<Session> found = new java.util.ArrayList<Session>();
        for (Session session : sessions.values()) {
            SignInStandIn.SdkClient client = clientOfToken.get(session.token);
            if (client != null && client.uniqueId != null && client.uniqueId.equals(uniqueId)) {
                found.add(session);
            }
        }
        return found;
    }
}
