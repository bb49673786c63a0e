/*
 * Blocking helpers that send one GET or POST over HttpURLConnection and return the response body
 * as text. Each public call gets its connection from openConnection, which sets the SDK version
 * header and the timeouts, and for https addresses also a host check and trust manager. The call
 * then hands the connection to readResponse and disconnects in finally. I/O and TLS setup failures
 * are logged and turned into null, while a non-200 status becomes an HttpException carrying that
 * status. readResponse also stores the response headers in a static field that getResponseHeader
 * reads.
 */
package com.netease.loginapi.http;

import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 网络通讯入口类.
 */
@Deprecated
public class SimpleHttp {
    private static final String TAG = SimpleHttp.class.getSimpleName();

    /**
     * Timeouts in milliseconds: 20 s to connect, 60 s to read.
     */
    private static final int CONNECT_TIMEOUT_MS = 20 * 1000;
    private static final int READ_TIMEOUT_MS = 60 * 1000;
    private static final int BUFFER_SIZE = 8192;
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * Shared by all calls and overwritten by each readResponse, so it holds the headers of
     * whichever response was read last; it is null until the first one.
     */
    private static Map<String, List<String>> responseHeaders;

    /**
     * Returns null on I/O or TLS setup failures. An HttpException from a non-200 status is not
     * caught and reaches the caller.
     */
    public static String get(String url) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, METHOD_GET);
            return readResponse(connection);

        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        }  finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(TAG, "get disconnect");
            }
        }
    }

    /**
     * Sends the query string as the body without setting a Content-Type header.
     */
    public static String post(String url) throws HttpException {
        return postWithContentType(url, false);
    }

    public static String postWithContentType(String url, boolean isJson) throws HttpException {
        HttpURLConnection connection = null;
        DataOutputStream out = null;
        try {
            String content = null;
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                content = urlParts[1];
            }
            connection = openConnection(urlParts[0], METHOD_POST);
            // Output mode and the JSON content type must be set before getOutputStream starts the
            // request, and they are only added when there is a body to send.
            if (!TextUtils.isEmpty(content)) {
                if (isJson) {
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                connection.setDoOutput(true);
                connection.setDoInput(true);
                out = new DataOutputStream(connection.getOutputStream());
                out.writeBytes(content);
                out.flush();
            }
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(TAG, "post disconnect");
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }
    }

    /**
     * Same as get, but adds the meta value as the yd-meta request header. This still works after
     * openConnection because the request is only sent when readResponse asks for the status.
     */
    public static String getWithMeta(String url, String meta) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url, METHOD_GET);
            connection.setRequestProperty("yd-meta", meta);
            return readResponse(connection);
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (KeyManagementException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } catch (NoSuchAlgorithmException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        }finally {
            if (connection != null) {
                connection.disconnect();
                NELog.d(TAG, "sso disconnect");
            }
        }
    }

    /**
     * Returns the first value for the name from the most recent response only, or null if no
     * response has been read yet or the header is absent.
     */
    public static String getResponseHeader(String key) {
        if (responseHeaders != null) {
            List<String> headers = responseHeaders.get(key);
            if (headers != null && headers.size() > 0) {
                return headers.get(0);
            }
        }
        return null;
    }

    /**
     * 打开连接
     */
    private static HttpURLConnection openConnection(String address, String method) throws IOException, KeyManagementException, NoSuchAlgorithmException{
        // A bad address throws MalformedURLException, an IOException, which the public callers log
        // and turn into null.
        URL url = new URL(address);
        HttpURLConnection connection;
        // Only addresses beginning with lowercase "https:" get the TLS setup; any other address
        // uses a plain connection.
        if (address.startsWith("https:")) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            // Accepts a host only if it equals one fixed name and also passes the platform's
            // default host name check; any other host fails the handshake.
            httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.equals("accounts.example")
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            // A fresh TLS context for each connection, with the server check delegated to
            // DefaultTrustManager.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new DefaultTrustManager()}, null);
            httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }

        // On platform versions before Froyo, keep-alive is switched off through a system property,
        // which applies to every connection in the process.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
        connection.setRequestProperty("yd-version", NEConfig.SDK_VERSION);
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * getResponseCode sends the request and waits for the status. Only 200 counts as success; 201
     * and every other code is read from the error stream and thrown as an HttpException whose code
     * is the HTTP status. An IOException is logged and yields null, and the reader is closed in
     * finally either way.
     */
    private static String readResponse(HttpURLConnection connection) throws HttpException {

        StringBuilder body = new StringBuilder();
        BufferedReader reader = null;
        
        try {
            // gets the response code
            int responseCode = connection.getResponseCode();
            NELog.d(TAG, "response code: " + responseCode);

            // Stored before the status check, so getResponseHeader also sees the headers of failed
            // responses.
            responseHeaders = connection.getHeaderFields();

            // The exception thrown in this block is a RuntimeException, so it passes the
            // IOException catch below while finally still closes the reader.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // the error stream is null when the server sent no error body
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    reader = new BufferedReader(new InputStreamReader(errorStream));

                    //getting error
                    String strLine = null;
                    // Error lines are joined with no separator, e.g. lines "a" and "b" give "ab".
                    while ((strLine = reader.readLine()) != null) {
                        body.append(strLine);
                    }
                }
                // 抛出自定义异常
                throw new HttpException(responseCode, body.toString());
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // Each success line gets a trailing newline, so a body "a\r\nb" comes back as
            // "a\nb\n".
            while ((line = reader.readLine()) != null) {
                body.append(line).append("\n");
            }
            return body.toString();
        } catch (IOException e) {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                    NELog.d(TAG, "buffer close");
                } catch (IOException e) {
                    NELog.e(TAG, NELog.stackWriter(e));
                }
            }
        }
    }

    /**
     * Server check that rejects a null or empty chain with IllegalArgumentException and a null
     * auth type with CertificateException. It then passes the chain to every trust manager built
     * from the system default trust store, so all of them must accept it.
     */
    static class DefaultTrustManager implements X509TrustManager {

        private DefaultTrustManager() {

        }

        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws
            CertificateException {
        }

        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws
                                                                                                                 CertificateException {

            if (chain == null) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            }
            if (chain.length <= 0) {
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
            }
            if (null == authType) {
                throw new CertificateException("checkServerTrusted: AuthType is not RSA");
            }
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                tmf.init((KeyStore) null);
                for (TrustManager trustManager : tmf.getTrustManagers()) {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
                }
            } catch (Exception e) {
                // Any failure from the platform managers, or from setting them up, is rethrown as
                // a CertificateException that wraps it.
                throw new CertificateException(e);
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }
}
