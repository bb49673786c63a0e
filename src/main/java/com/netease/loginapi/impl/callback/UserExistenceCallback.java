/*
 * Handles the reply to a user existence query by returning false for every result; the reply is
 * never read.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * Result of a user existence query: nothing is kept.
 */
public class UserExistenceCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        return false;
    }
}
