/*
 * Builds configured HTTP communication objects. Class loading installs a JSON parameter serializer
 * and one shared HttpConfig. async(...) and sync() return builders whose fluent setters collect
 * request settings; want or wantString then records the result type and calls create, which builds
 * an HttpCommsImpl from the builder and that config. The async builder adds pre-tasks, a callback,
 * protocol and progress settings, seeds itself from an optional process-wide default builder, and
 * wraps its comms in an AsyncHttpCommsTask.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.impl.AsyncHttpCommsTask;
import com.netease.loginapi.http.impl.HttpCommsImpl;
import com.netease.loginapi.http.reader.TextResponseReader;
import com.netease.loginapi.http.security.SecurityConfigurer;
import com.netease.loginapi.impl.task.SdkInitTask;
import com.netease.loginapi.library.ErrorResult;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.json.SJson;
import com.netease.urs.android.http.Compression;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.message.BasicHttpHeader;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.library.ParameterListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Java HTTP client.
 */
public class URSHttp implements MethodReserved {

    private static HttpConfig httpConfig;
    static {
        // Set globally on ParameterSerializer, so every serialization through it uses
        // SJson.toJson, not only requests from this class.
        ParameterSerializer.setParameterListener(new ParameterListener() {
            @Override
            public String serialize(Object object) {
                return SJson.toJson(object);
            }
        });

        // One config shared by every comms object built here: UTF-8, the SDK version header, 3000
        // ms connect and read timeouts, and SecurityConfigurer as trust manager.
        httpConfig = new HttpConfig()
            .setCharset("utf-8")
            .addHeader("yd-version", NEConfig.SDK_VERSION)
            .setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3))
            .setReadTimeout((int) TimeUnit.SECONDS.toMillis(3))
            .setTrustManager(new SecurityConfigurer());
    }

    /**
     * The code given here becomes the builder's from value, overriding any default builder's.
     */
    public static AsyncCommsBuilder async(int code, AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(code, callback);
    }

    public static AsyncCommsBuilder async(URSAPI code, AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(code, callback);
    }

    public static AsyncCommsBuilder async(AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(callback);
    }

    public static AsyncCommsBuilder async() {
        return new AsyncCommsBuilder();
    }

    public static SyncCommsBuilder sync() {
        return new SyncCommsBuilder();
    }

    /**
     * T is what create returns and Self is the concrete builder type, so setters can return (Self)
     * this and chain without casts. The cast is unchecked and relies on each subclass passing
     * itself as Self.
     */
    public static abstract class HttpCommsBuilder<T, Self> implements
        MethodReserved, Cloneable {
        /**
         * Stays -1 unless a constructor, setFrom or the default builder supplies a code.
         */
        protected int from = -1;
        protected Class<?> resultClass;

        /**
         * Status codes accepted by default: 201 and 200.
         */
        private int[] acceptCodes = new int[]{HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_OK};
        private ResponseReader reader;
        private List<Header> headers = new ArrayList(5);
        private Compression compress;

        public int getFrom() {
            return from;
        }

        public T wantString() {
            this.resultClass = String.class;
            return create();
        }

        /**
         * Records the result type and builds the comms at once through create, so it ends the
         * chain. If Commons.classInstanceOf reports the type as an ErrorResult, the reader becomes
         * TextResponseReader, replacing any reader set earlier.
         */
        public T want(Class<?> resultClass) {
            this.resultClass = resultClass;

            if (Commons.classInstanceOf(resultClass, ErrorResult.class)) {
                setResponseReader(new TextResponseReader());
            }
            return create();
        }

        /**
         * Replaces the list rather than extending it; the array is stored as given, not copied.
         */
        public Self setAcceptCode(int... codes) {
            this.acceptCodes = codes;
            return (Self) this;
        }

        public Self setResponseReader(ResponseReader reader) {
            this.reader = reader;
            return (Self) this;
        }

        public Self enableCompress(Compression compress) {
            this.compress = compress;
            return (Self) this;
        }

        public Compression getCompress() {
            return compress;
        }

        public ResponseReader getReader() {
            return reader;
        }

        public int[] getAcceptCode() {
            return acceptCodes;
        }

        /**
         * Skips a header the list already contains by equals. It returns the base builder type, so
         * subclass-only setters cannot follow it in a chain.
         */
        public HttpCommsBuilder<T, Self> addHeader(String name, String value) {
            BasicHttpHeader header = new BasicHttpHeader(name, value);
            if (!this.headers.contains(header))
                this.headers.add(header);
            return this;
        }

        public List<Header> getHeaders() {
            return this.headers;
        }

        protected abstract T create();

        public Class<?> getResultClass() {
            return resultClass;
        }
    }

    public static class AsyncCommsBuilder extends HttpCommsBuilder<AsyncHttpComms, AsyncCommsBuilder> {

        private AsyncHttpComms.AsyncCommsCallback callback;
        /**
         * Starts with SdkInitTask. Membership follows each PreTask's equals and hashCode; for
         * AbstractHttpPretask subclasses that means one task per non-null key.
         */
        private HashSet<PreTask> pretasks = new HashSet<PreTask>(3);
        private boolean parallelEnabled;
        private URLBuilder urlBuilder;
        private Object tag;
        /**
         * Read from NEConfig.https() when the builder is created, then overwritten by the default
         * builder if one is set.
         */
        private String protocol = NEConfig.https()?"https":"http";
        private URSAPIBuilder ursapiBuilder;
        private int minInterval;
        private Progress progress;

        /**
         * A process-wide template that is read only at construction, so setting it affects
         * builders created afterwards, not existing ones.
         */
        private static AsyncCommsBuilder defaultBuilder;
        public static void setDefaultAsyncCommsBuilder(AsyncCommsBuilder defaultBuilder) {
            AsyncCommsBuilder.defaultBuilder = defaultBuilder;
        }

        /**
         * this() runs first to add SdkInitTask and copy the defaults; the code and callback set
         * afterwards override the default builder's.
         */
        public AsyncCommsBuilder(int code, AsyncHttpComms.AsyncCommsCallback callback) {
            this();
            this.from = code;
            this.callback = callback;
        }

        public AsyncCommsBuilder(URSAPI code, AsyncHttpComms.AsyncCommsCallback callback) {
            this();
            this.from = code.code;
            this.callback = callback;
        }

        public AsyncCommsBuilder(AsyncHttpComms.AsyncCommsCallback callback) {
            this();
            this.callback = callback;
        }

        @Deprecated
        public AsyncCommsBuilder clearConditions() {
            return this.clearPretasks();
        }

        /**
         * Also removes the SdkInitTask added by the constructor.
         */
        public AsyncCommsBuilder clearPretasks() {
            if (this.pretasks != null)
                this.pretasks.clear();

            return this;
        }


        /**
         * Field initializers run before this body, so protocol is already taken from NEConfig and
         * may then be replaced by applyDefaults.
         */
        public AsyncCommsBuilder() {
            pretasks.add(new SdkInitTask());
            applyDefaults();
        }

        /**
         * Copies only the tag, from, callback, parallel flag, URL builder, protocol, accept codes
         * and reader. Headers, pretasks, compression, interval, progress and the URSAPI builder
         * keep their own values. The accept-code array and URL builder object are shared with the
         * default, not copied.
         */
        private void applyDefaults() {

            if (defaultBuilder != null) {
                this.tag = defaultBuilder.tag;
                this.from = defaultBuilder.from;
                this.callback = defaultBuilder.callback;
                this.parallelEnabled = defaultBuilder.parallelEnabled;
                this.urlBuilder = defaultBuilder.urlBuilder;
                this.protocol = defaultBuilder.protocol;
                this.setAcceptCode(defaultBuilder.getAcceptCode());
                this.setResponseReader(defaultBuilder.getReader());
            }
        }

        public Object getTag() {
            return this.tag;
        }

        public AsyncCommsBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public AsyncCommsBuilder setURSAPIBuilder(
            URSAPIBuilder builder) {
            this.ursapiBuilder = builder;
            applyBuilder(builder);
            return this;
        }

        public URSAPIBuilder getURSAPIBuilder() {
            return this.ursapiBuilder;
        }

        public AsyncCommsBuilder setMinInterval(int minInterval) {
            this.minInterval = minInterval;
            return this;
        }

        public int getMinInterval() {
            return this.minInterval;
        }

        /**
         * A null builder is stored by setURSAPIBuilder but leaves progress and interval unchanged.
         * Calling setProgress or setMinInterval afterwards overrides the copied values.
         */
        private void applyBuilder(
            URSAPIBuilder builder) {
            if (builder != null) {
                progress = builder.getProgress();
                setMinInterval(builder.getMinInterval());
            }
        }

        public AsyncCommsBuilder setProgress(Progress progress) {
            this.progress = progress;
            return this;
        }

        public Progress getProgress() {
            return this.progress;
        }

        @Override
        public int getFrom() {
            return super.getFrom();
        }

        public AsyncCommsBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        public AsyncCommsBuilder setURLBuilder(URLBuilder builder) {
            this.urlBuilder = builder;
            return this;
        }

        public URLBuilder getURLBuilder() {
            return urlBuilder;
        }

        public AsyncHttpComms.AsyncCommsCallback getCallback() {
            return callback;
        }

        public AsyncCommsBuilder setCallback(AsyncHttpComms.AsyncCommsCallback callback) {
            this.callback = callback;
            return this;
        }

        public AsyncCommsBuilder parallel() {
            this.parallelEnabled = true;
            return this;
        }

        public boolean isParallel() {
            return this.parallelEnabled;
        }

        public AsyncCommsBuilder addPretask(PreTask task) {
            this.pretasks.add(task);
            return this;
        }

        public HashSet<PreTask> getPretasks() {
            return this.pretasks;
        }

        public AsyncCommsBuilder setHttpProtocal(String protocol) {

            // Accepts only exact lowercase "http" or "https"; anything else, e.g. "HTTPS" or null,
            // is ignored and the previous value stays.
            if ("http".equals(protocol) || "https".equals(protocol))
                this.protocol = protocol;

            return this;
        }

        public String getHttpProtocal() {
            return protocol;
        }

        /**
         * Object.clone copies fields shallowly, so the clone shares the pretask set, header list,
         * accept codes and callback with the original; adding a pretask to one shows in both.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
                return super.clone();
        }

        /**
         * Wraps the comms built from this builder, with the shared config applied, in an
         * AsyncHttpCommsTask that also receives this builder.
         */
        protected AsyncHttpComms buildComms() {
            HttpComms comms = new HttpCommsImpl(
                this);

            if (httpConfig != null)
                comms.setHttpConfig(httpConfig);

            return new AsyncHttpCommsTask(
                comms, this);
        }

        @Override
        protected AsyncHttpComms create() {
            return buildComms();
        }
    }

    /**
     * Builds a plain HttpCommsImpl with the shared config, without the async wrapper, pretasks or
     * callback.
     */
    public static class SyncCommsBuilder extends HttpCommsBuilder<HttpComms, SyncCommsBuilder> {
        @Override
        public HttpComms create() {
            HttpComms comms = new HttpCommsImpl(
                this);

            if (httpConfig != null)
                comms.setHttpConfig(httpConfig);
            return comms;
        }
    }
}
