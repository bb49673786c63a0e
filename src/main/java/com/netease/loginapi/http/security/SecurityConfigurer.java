/*
 * Trust manager that forwards every check to the platform's default X509 trust manager, which is
 * looked up on first use and then reused. Lookup failures surface as CertificateException from the
 * check methods, so a handshake whose trust cannot be established fails instead of going on.
 */
package com.netease.loginapi.http.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for https connections: server certificates are checked against the platform's
 * default trusted CAs (HttpsURLConnection checks the host name). Plain http connections do not use
 * it.
 */
public class SecurityConfigurer implements X509TrustManager {

    /**
     * Null until the first successful lookup; guarded by the synchronized platform() method.
     */
    private X509TrustManager platform;

    /**
     * Synchronized so that concurrent handshakes build the delegate only once. When the lookup
     * fails, the field stays null, so the next call tries the lookup again.
     */
    private synchronized X509TrustManager platform() throws CertificateException {
        if (platform == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null key store means the platform's default trusted CAs.
                factory.init((KeyStore) null);
                // Only the first X509TrustManager that the factory returns is used.
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        platform = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException("No default trust manager", e);
            }
            if (platform == null) {
                throw new CertificateException("No default X509 trust manager");
            }
        }
        return platform;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platform().getAcceptedIssuers();
        } catch (CertificateException e) {
            // getAcceptedIssuers cannot throw a checked exception, so a failed lookup gives an
            // empty array.
            return new X509Certificate[0];
        }
    }
}
