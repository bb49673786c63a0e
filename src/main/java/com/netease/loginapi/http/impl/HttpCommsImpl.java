/*
 * Sends HTTP requests through an HttpExecutor and turns the responses into result objects. read is
 * the main entry: it normalises the parameter into a name-value list or an HttpEntity, dispatches
 * to get or post, and parses the response. get and post both end in execute, which repeats
 * attempts under an HttpRetryHelper, treats non-2xx statuses as errors and logs the retry record.
 * The builder supplies extra headers, compression, the reader and the from code used for logging.
 */
package com.netease.loginapi.http.impl;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.HttpRetryHelper;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.http.reader.JsonResponseReader;
import com.netease.loginapi.http.tool.UrlUtils;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.LogBuilder;
import com.netease.loginapi.util.LogDump;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.HttpEntity;
import com.netease.urs.android.http.HttpExecutor;
import com.netease.urs.android.http.HttpGet;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpPost;
import com.netease.urs.android.http.HttpRequest;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.JsonParameter;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.entity.JsonEntity;
import com.netease.urs.android.http.entity.StringEntity;
import com.netease.urs.android.http.entity.UrlEncodedFormEntity;
import com.netease.urs.android.http.protocol.StatusLine;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

/**
 * HttpCommsImpl 实现类
 */
public class HttpCommsImpl implements HttpComms {

    /**
     * 最大重试次数
     */
    static final int MAX_RETRY_COUNT = 10;

    /**
     * Log tag under which retry records and reconnect counts are written to LogDump.
     */
    static final String RETRY_TAG = "HTTP_RETRY";

    /**
     * One executor per instance, created from the constructor's config. setHttpConfig later
     * replaces that config.
     */
    private HttpExecutor executor;

    private URSHttp.HttpCommsBuilder builder;

    public HttpCommsImpl(URSHttp.HttpCommsBuilder builder) {
        this(null, builder);
    }

    public HttpCommsImpl(HttpConfig config, URSHttp.HttpCommsBuilder builder) {
        this.executor = new HttpExecutor(config);
        this.builder = builder;
    }

    public HttpCommsImpl() {
        this(null, null);
    }

    @Override
    public HttpResponse get(String url, List<NameValuePair> parameters) throws URSException {
        try {
            // The parameters are appended to the URL as a query string. Any exception is passed to
            // URSException.throwError.
            return execute(new HttpGet(UrlUtils.appendQueryParams(url, parameters)));
        } catch (Exception e) {
            URSException.throwError(e);
            return null;
        }
    }

    @Override
    public HttpResponse post(String url, HttpEntity entity) throws URSException {
        try {
            final HttpPost post = new HttpPost(url);
            // Compression is enabled only for StringEntity bodies, and only when the builder
            // defines a compress setting.
            if (entity instanceof StringEntity && this.builder.getCompress() != null) {
                ((StringEntity) entity).enableCompress(this.builder.getCompress());
            }
            post.setHttpEntity(entity);
            return execute(post);
        } catch (Exception e) {
            URSException.throwError(e);
            return null;
        }
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws URSException {
        // The condition trycount++ < MAX_RETRY_COUNT allows at most ten attempts, since only the
        // checks with trycount 0 through 9 pass.
        int trycount = 0;
        //重试帮助类
        final HttpRetryHelper retryHelper = new HttpRetryHelper("sdk2.login.example", new String[]{"sdk.login.example"});
        try {
            while (trycount++ < MAX_RETRY_COUNT) {
                try {

                    final Context context = URSdk.getContext();
                    // Without a context the network check is skipped. With one, an unavailable
                    // network fails the attempt with runtime code 2002, which read later leaves
                    // out of its error log.
                    if (context != null && !DeviceUtil.isNetworkAvailable(context)) {
                        throw URSException.ofRuntime(2002, "网络不可用");
                    }
                    //调试排查网络问题
                    Trace.p(getClass(), "请求[%s(%s)]", request.getURL(), Commons.getHostIP(request.getURL()));
                    // The builder's headers are added to the executor before each attempt, and
                    // header printing is switched on for the request.
                    final HttpResponse response = getHttpExecutor().addExtraHeaders(this.builder.getHeaders()).execute(request.enableHeaderPrint());
                    final StatusLine status = response.getStatusLine();
                    // A status outside 200 to 299 becomes IO error 2016, tagged with the status
                    // code. It then goes through the same retry decision as a transport failure.
                    if (!(status.getStatusCode() >= 200 && status.getStatusCode() < 300)) {
                        throw URSException.ofIO(2016, "[" + status.getStatusCode() + "]" + status.getReasonPhrase()).setTag(status.getStatusCode());
                    }
                    return response;
                } catch (Exception e) {
                    //重试
                    if (!retryHelper.canRetry(request, e)) {
                        URSException.throwError(e);
                    } else {
                        continue;
                    }
                }
            }
        } finally {
            /**
             * 记录重试日志
             */
            try {
                // Runs on every exit, and an empty retry record logs nothing. Failures while
                // logging are swallowed so they cannot replace the request's own result or
                // exception.
                String info = retryHelper.toString();
                if (!TextUtils.isEmpty(info)) {
                    Trace.p(getClass(), "重试日志：%s", info);
                    /**
                     * 错误日志
                     */
                    LogDump.of(URSdk.getContext()).e(RETRY_TAG, info);
                }
            } catch (Throwable e) {
                //ignore
            }
        }
        // Reached when every attempt ended in an error the helper allowed to retry.
        return null;
    }

    /**
     * 记录重连成功的日志，内部方法
     */
    private void logReconnectSuccess(int count) {
        Trace.p("重连", "记录重连成功日志:%s", count);
        LogDump.of(URSdk.getContext()).e(RETRY_TAG, "Count:" + count);
    }

    @Override
    public <T> T read(HttpMethod method, String url, Object parameter) throws URSException {
        int from = this.builder.getFrom();
        URSAPI api = URSAPI.from(from);
        //调试排查网络问题
        Trace.p(getClass(), "Requesting[%s]", api);
        // An API code that URSAPI does not recognise is logged as the bare number in brackets.
        LogBuilder logBuilder = new LogBuilder((api == URSAPI.UNKNOWN ? "[" + from + "]" : api.toString())).start();
        HttpResponse response = null;
        try {
            if (parameter != null) {
                // A Parameterizable is serialised and a JsonParameter becomes a JsonEntity. A List
                // is judged by its first element, and an empty list or null becomes a fresh empty
                // list.
                if (parameter instanceof Parameterizable) {
                    parameter = ParameterSerializer.serialize((Parameterizable) parameter);
                } else if (parameter instanceof List) {
                    List list = (List) parameter;
                    if (list.size() == 0) {
                        parameter = new ArrayList(0);
                    } else if (!(list.get(0) instanceof NameValuePair)) {
                        throw URSException.ofIO(1003, "http query parameter must be instanceof List<NameValuePair>");
                    }
                } else if (parameter instanceof JsonParameter) {
                    parameter = new JsonEntity((JsonParameter) parameter);
                }
            } else {
                parameter = new ArrayList(0);
            }
            // POST takes a list, form-encoded with the executor config's charset, or a ready
            // HttpEntity. GET takes only a list. Any other method leaves response null, so read
            // returns null.
            switch (method) {
                case POST:
                    HttpEntity entity = null;
                    if (parameter instanceof List) {
                        entity = new UrlEncodedFormEntity((List) parameter, executor.getConfig().getCharset());
                    } else if (parameter instanceof HttpEntity) {
                        entity = (HttpEntity) parameter;
                    } else {
                        throw URSException.ofIO(1003, "Invalid parameter for POST");
                    }
                    response = post(url, entity);
                    break;
                case GET:
                    if (parameter instanceof List) {
                        response = get(url, (List<NameValuePair>) parameter);
                    } else {
                        throw URSException.ofIO(1003, "Invalid parameter for GET");
                    }
                    break;
            }
            if (response == null) return null;
            // The builder's reader takes precedence; without one a JsonResponseReader parses the
            // body.
            final ResponseReader reader = createReader(response, this.builder);
            Object result = reader.read(this.builder, response);
            //结果验证
            if (result instanceof Verifiable && !((Verifiable) result).vertify()) {
                throw URSException.ofIO(1023, "解析返回数据失败");
            }
            //设置返回的头
            if (result instanceof BaseResult) {
                ((BaseResult) result).setResponseHeaders(response.getAllHeaders());
            }
            return (T) result;
        } catch (Exception e) {
            URSException error = URSException.from(e);
            // Business errors log only their code, code 2002 clears the log, and other errors log
            // both code and message. Any remaining text is dumped under the API name before the
            // error is rethrown.
            if (error.getType() == URSException.BUSINESS) {//协议异常，服务器数据错误
                logBuilder.log("RPCE:[%s]", error.getCode());
            } else if (error.getCode() != 2002) {//网络不可用不记录异常
                logBuilder.log("PROCESS Error[%s]:%s", error.getCode(), error.getMessage());
            } else {
                logBuilder.reset();
            }
            if (!logBuilder.isEmpty()) {
                LogDump.of(URSdk.getContext()).e(api.toString(), logBuilder.done());
            }
            throw error;
        } finally {
            // Once a response exists it is closed on every path, after the result has been read
            // from it.
            if (response != null) {
                //结束不管怎样都需要进行释放
                response.close();
            }
        }
    }

    private ResponseReader createReader(HttpResponse response, URSHttp.HttpCommsBuilder builder) {
        return builder.getReader() == null ? new JsonResponseReader() : builder.getReader();
    }

    @Override
    public HttpExecutor getHttpExecutor() {
        return executor;
    }

    @Override
    public void setHttpConfig(HttpConfig config) {
        executor.setConfig(config);
    }
}
