/*
 * A step run before sending, identified by a URSAPI key.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

/**
 * Work run on the request thread before a request is sent. Pretasks with the same key are the
 * same task, so a builder holds one of each.
 */
public interface PreTask {

    /**
     * Two pretasks with equal keys count as one, and the result of execute is delivered under this
     * key.
     */
    URSAPI getKey();

    /**
     * @return a result handed to a ParameterHook parameter under getKey()
     */
    Object execute() throws Exception;
}
