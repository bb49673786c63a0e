package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

/**
 * A request parameter that takes the results of the pretasks run before it is sent.
 */
public interface ParameterHook {

    /**
     * @param method the key of the pretask that produced the result
     * @param result what that pretask returned
     */
    void applyTaskResult(URSAPI method, Object result);
}
