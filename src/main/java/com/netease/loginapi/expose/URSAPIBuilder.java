/*
 * Mutable request settings. The constructor takes the callback, chained setters fill in the rest,
 * and build() hands the builder to a new URSServiceImpl.
 */
package com.netease.loginapi.expose;

import android.content.Context;

import com.netease.loginapi.URSServiceImpl;

/**
 * What a request made through {@link URSAPIs} carries: the callback, a tag handed back with each
 * result, a progress listener, a minimum interval and whether global error handlers may take its
 * errors. {@link #build()} gives the URSAPIs that uses it.
 */
public class URSAPIBuilder implements MethodReserved {

    /**
     * Null when the one-argument constructor is used.
     */
    private Context context;
    private URSAPICallback callback;
    private Object tag;
    private Progress progress;
    /**
     * Defaults to 0 ms, so a result is not held back unless a caller sets a longer time.
     */
    private int minInterval;
    /**
     * False by default, so global error handlers may take this request's errors.
     */
    private boolean interruptErrorDisallowed;

    public URSAPIBuilder(Context context, URSAPICallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public URSAPIBuilder(URSAPICallback callback) {
        this(null, callback);
    }

    public URSAPICallback getCallback() {
        return callback;
    }

    public Object getTag() {
        return tag;
    }

    public URSAPIBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Progress getProgress() {
        return progress;
    }

    public URSAPIBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public int getMinInterval() {
        return minInterval;
    }

    /**
     * @param minInterval the least time in ms that a request takes before its result is delivered
     */
    public URSAPIBuilder setMinInterval(int minInterval) {
        this.minInterval = minInterval;
        return this;
    }

    public boolean isInterruptErrorDisallowed() {
        return interruptErrorDisallowed;
    }

    /**
     * @param disallowed true keeps errors from the global error handlers: the callback gets them all
     */
    public URSAPIBuilder setInterruptErrorDisallowed(boolean disallowed) {
        this.interruptErrorDisallowed = disallowed;
        return this;
    }

    /**
     * Makes a new URSServiceImpl on every call, each given this same builder and its context.
     */
    public URSAPIs build() {
        return new URSServiceImpl(context, this);
    }
}
