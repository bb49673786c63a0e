/*
 * Handles the reply to a mail user registration by returning false for every result, code and tag,
 * without storing anything from it.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * Result of a mail user registration: the account only goes to the app, nothing is kept.
 */
public class RegisterUserCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        return false;
    }
}
