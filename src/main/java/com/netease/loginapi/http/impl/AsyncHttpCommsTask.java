/*
 * Runs one HTTP request off the caller's thread and reports the outcome through the hooks held by
 * an AsyncCommsBuilder. The get and post entry points turn a path into a full URL. request then
 * records the method and starts the task with the URL and parameter. doInBackground runs the
 * builder's pre-tasks and delegates to the wrapped HttpComms.read. Failures come back as a
 * URSException result rather than being thrown, and onPostExecute routes every result to the
 * progress and callback hooks.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.ParameterHook;
import com.netease.loginapi.http.PreTask;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.BackgroundTask;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.List;

/**
 * AsyncTask实现异步请求框架
 */
public class AsyncHttpCommsTask extends BackgroundTask<Object, Integer, Object> implements AsyncHttpComms {

    /**
     * 创建默认的URLBuilder
     */
    private static URLBuilder defaultUrlBuilder = new DefaultURLBuilder();
    private HttpComms comms;
    private URSHttp.AsyncCommsBuilder builder;

    /**
     * Set by request just before the task starts and read by doInBackground, so request must run
     * before execution begins.
     */
    private HttpMethod method;

    public AsyncHttpCommsTask(HttpComms comms, URSHttp.AsyncCommsBuilder builder) {
        this.comms = comms;
        this.builder = builder;
    }

    @Override
    public void get(String urlOrPath, List<NameValuePair> parameters) {
        request(HttpMethod.GET, buildUrl(urlOrPath), parameters);
    }

    @Override
    public void get(String urlOrPath, Parameterizable parameters) {
        request(HttpMethod.GET, buildUrl(urlOrPath), parameters);
    }

    @Override
    public void post(String urlOrPath, Object parameter) {
        request(HttpMethod.POST, buildUrl(urlOrPath), parameter);
    }

    @Override
    public void request(HttpMethod method, String urlOrPath, Object parameter) {
        if (method == null) throw new UnsupportedOperationException("HttpMethod not declared");
        this.method = method;
        // Parallel requests go to the inherited THREAD_POOL_EXECUTOR, the rest use plain execute.
        // Either way the URL arrives as params[0] and the parameter as params[1].
        if (builder.isParallel()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, urlOrPath, parameter);
        } else {
            execute(urlOrPath, parameter);
        }
    }

    /**
     * 构建请求路径
     */
    private String buildUrl(String urlOrPath) {
        URLBuilder urlBuilder = builder.getURLBuilder() == null ? defaultUrlBuilder : builder.getURLBuilder();
        // Only the exact string "http" selects the plain URL. Any other protocol value, null
        // included, yields the HTTPS URL.
        return "http".equals(builder.getHttpProtocal()) ? urlBuilder.getURL(urlOrPath) : urlBuilder.getHttpsURL(urlOrPath);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (builder != null && builder.getProgress() != null) {
            builder.getProgress().onProgress();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        long start = System.currentTimeMillis();
        try {
            /**
             * 在这里轮询预执行参数
             */
            Object parameter = params.length > 1 ? params[1] : null;
            // Pre-tasks run in order on the background thread. When the parameter is a
            // ParameterHook, each result is handed to it under the task's key before the request
            // is sent. A call without a second argument sends a null parameter.
            for (PreTask pretask : builder.getPretasks()) {
                Object result = pretask.execute();
                if (parameter instanceof ParameterHook) {
                    ((ParameterHook) parameter).applyTaskResult(pretask.getKey(), result);
                }
            }
            String urlOrPath = (String) params[0];
            return comms.read(method, urlOrPath, parameter);
        } catch (URSException e) {
            // Errors are returned instead of thrown so onPostExecute can route them by type. Other
            // exceptions are wrapped by URSException.from.
            return e;
        } catch (Exception e) {
            return URSException.from(e);
        } finally {
            //多余的时间还是需要等待
            long duration = System.currentTimeMillis() - start;
            // Runs after success or failure. With a minimum interval of 1000 ms and a request
            // taking 300 ms, the thread sleeps 700 ms; an interruption just ends the wait early.
            if (duration < builder.getMinInterval()) {
                long sleep = builder.getMinInterval() - duration;
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Any URSException result counts as failure, including the one built by onCancelled.
        // Everything else, null included, is reported as success.
        if (result instanceof URSException) {
            if (builder != null) {
                if (builder.getProgress() != null)
                    builder.getProgress().onDone(false);
                if (builder.getCallback() != null)
                    builder.getCallback().onError((URSException) result, builder, builder.getFrom(), builder.getTag());
            }
        } else {
            if (builder != null) {
                if (builder.getProgress() != null)
                    builder.getProgress().onDone(true);
                if (builder.getCallback() != null)
                    builder.getCallback().onSuccess(result, builder, builder.getFrom(), builder.getTag());
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported through the error path as an IO failure with code 2015.
        onPostExecute(new URSException(URSException.IO, 2015, "The request task is cancelled"));
    }
}
