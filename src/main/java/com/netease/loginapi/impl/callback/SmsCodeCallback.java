/*
 * Handles the reply to an SMS code request: every response returns false at once, and nothing in
 * it is read.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * Result of an SMS code request: nothing is kept.
 */
public class SmsCodeCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        return false;
    }
}
