/*
 * Base request that holds a URL. Each getHttpConnection call opens a fresh HttpURLConnection for
 * the http or https scheme, sets the method, applies HttpConfig through the overridable
 * applyHttpConfig, and then copies the message's headers onto the connection. The last connection
 * is kept so printHeaders can dump its request properties. Subclasses supply the method and,
 * optionally, an entity that flush writes out. The nested TlsSocketFactory wraps an SSLContext
 * factory and limits created SSL sockets to TLSv1.1 and TLSv1.2.
 */
package com.netease.urs.android.http;

import com.netease.urs.android.http.message.AbstractHttpMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Http请求，在execute过程重新创建HttpURLConnection
 */
public abstract class HttpRequest extends AbstractHttpMessage
        implements ConnectableRequest {

    private URL url;
    /**
     * Overwritten by every getHttpConnection call. printHeaders reads it, so printing only works
     * after a connection has been opened.
     */
    private HttpURLConnection conn;
    /**
     * Starts true, so in practice printing is controlled by HttpConfig.isPrintHeaders in
     * getHttpConnection.
     */
    private boolean printHeaders = true;

    public HttpRequest() {
        super();
    }

    public HttpRequest(String urlString) throws MalformedURLException {
        super();
        this.url = new URL(urlString);
    }

    public HttpRequest(URL url) {
        super();
        this.url = url;
    }

    @Override
    public URL getURL() {
        return url;
    }

    public void setURL(URL url) {
        this.url = url;
    }

    /**
     * No-op; isAborted below always reports false.
     */
    @Override
    public void abort() throws UnsupportedOperationException {
    }

    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public abstract HttpMethod getMethod();

    @Override
    public HttpURLConnection getHttpConnection(HttpConfig config) throws IOException {
        if (this.url == null) {
            throw new HttpRequestException("url is empty");
        }
        // A null config falls back to defaults, for example 3000 ms connect and 5000 ms read
        // timeouts.
        if (config == null) {
            config = new HttpConfig();
        }
        String protocol = null;
        try {
            // toURI is stricter than URL, so a URL with, for example, an unescaped space fails
            // here as HttpRequestException.
            protocol = this.url.toURI().getScheme();
        } catch (URISyntaxException e) {
            throw new HttpRequestException("url is invalid:" + this.url, e);
        }
        // The scheme match ignores case, so HTTPS and https both open an HttpsURLConnection. Any
        // other scheme, such as ftp, throws UnsupportedOperationException.
        if ("https".equalsIgnoreCase(protocol)) {
            conn = (HttpsURLConnection) this.url.openConnection();
        } else if ("http".equalsIgnoreCase(protocol)) {
            conn = (HttpURLConnection) this.url.openConnection();
        } else {
            throw new UnsupportedOperationException(
                    "Unsupported http scheme:" + this.url);
        }
        // setRequestMethod throws ProtocolException once a connection is connected, so opening a
        // fresh connection each time keeps this call valid.
        conn.setRequestMethod(getMethod().name);

        // Config is applied before the message headers are copied. A Connection header in the
        // message therefore replaces the keep-alive value that applyHttpConfig added.
        applyHttpConfig(conn, config);

        List<Header> headerList = getAllHeaders();
        if (headerList != null) {
            // When names repeat, only the last header's value survives, because setRequestProperty
            // overwrites earlier values.
            for (Header header : headerList) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
        }
        if (config.isPrintHeaders()) {
            printHeaders();
        }
        return conn;
    }

    public HttpRequest enableHeaderPrint() {
        this.printHeaders = true;
        return this;
    }

    void printHeaders() {
        if (!printHeaders) {
            return;
        }
        // HttpURLConnection throws IllegalStateException from getRequestProperties once it is
        // connected, so this must run before connecting.
        Map<String, List<String>> properties = conn.getRequestProperties();
        if (properties == null) {
            System.out.println("No Request Headers");
            return;
        }
        Set<Map.Entry<String, List<String>>> entries = properties.entrySet();
        StringBuilder sbuff = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : entries) {
            // Each line holds a name and its value list, e.g. Connection=[keep-alive].
            sbuff.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() == null ? "" : entry.getValue())
                    .append("\n");
        }
        System.out.println(sbuff.toString());
    }

    /**
     * Subclasses override this to add body settings. They must call super first so that timeouts,
     * redirects, caching, TLS and keep-alive are still set.
     */
    protected void applyHttpConfig(HttpURLConnection conn, HttpConfig config) {
        if (config != null) {
            // Set on this connection only; the static default would reach only later connections.
            conn.setInstanceFollowRedirects(config.isFollowRedirects());
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getReadTimeout());
            conn.setUseCaches(config.isUseCaches());

            //set tls security socket factory
            if (conn instanceof HttpsURLConnection && config.getTrustManager() != null) {
                // A custom trust manager only takes effect for https; plain http connections
                // ignore it.
                HttpsURLConnection httpsConnection = (HttpsURLConnection) conn;

                SSLContext sslContext = null;
                try {
                    sslContext = SSLContext.getInstance("TLS");
                    // Null key managers and a null SecureRandom let SSLContext use its defaults,
                    // so only the trust decisions come from the config.
                    sslContext.init(null, new TrustManager[]{config.getTrustManager()}, null);
                    httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());

                } catch (NoSuchAlgorithmException e) {
                    throw new SslSetupException(e);
                } catch (KeyManagementException e) {
                    throw new SslSetupException(e);
                }
            }

            // fix headers to support keep-alive
            if (config.isKeepAlive()) {
                conn.addRequestProperty("Connection", "keep-alive");
            }
        }
    }

    public void addHeaders(List<Header> headers) {
        // A null list does nothing, so the executor can pass its unset extra headers straight
        // through.
        if (headers != null) {
            for (Header h : headers) {
                this.addHeader(h);
            }
        }
    }

    /**
     * Base requests have no body. HttpPost overrides this so that flush writes its entity.
     */
    public HttpEntity getEntity() {
        return null;
    }

    public void flush(OutputStream os) throws IOException {
        if (getEntity() != null) {
            getEntity().writeTo(os);
        }
    }

    @Override
    public String toString() {
        return "[" + getMethod() + "]" + url;
    }

    /**
     * Wraps javax.net.ssl.SSLSocketFactory so that the created ssl sockets enable TLSv1.1 and TLSv1.2.
     */
    class TlsSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory delegate;


        public TlsSocketFactory(KeyManager[] keyManagers,
                                TrustManager[] trustManagers, SecureRandom random)
                throws KeyManagementException, NoSuchAlgorithmException {
            // init ssl socket factory
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, trustManagers, random);

            // delegate real work to following object
            delegate = sslContext.getSocketFactory();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port,
                                   boolean autoClose) throws IOException {
            // Wraps an already-open socket. autoClose decides whether closing the SSL socket also
            // closes the underlying one.
            return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException,
                UnknownHostException {
            return enableTlsProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost,
                                   int localPort) throws IOException, UnknownHostException {
            return enableTlsProtocols(delegate.createSocket(host, port,
                    localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port)
                throws IOException {
            return enableTlsProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress localAddress, int localPort) throws IOException {
            return enableTlsProtocols(delegate.createSocket(address, port,
                    localAddress, localPort));
        }

        /**
         * Null and non-SSL sockets pass through unchanged. SSL sockets get exactly TLSv1.1 and
         * TLSv1.2 enabled, so a peer that offers only other versions fails the handshake.
         */
        private Socket enableTlsProtocols(Socket socket) {
            // enable tls protocols
            if (socket != null && (socket instanceof SSLSocket)) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }
    }
}
