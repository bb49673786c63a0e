/*
 * Ignores the result and the code, stores nothing in NEConfig and always returns false.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * Result of the share-login ticket query: the tickets only go to the app, nothing is kept.
 */
public class GetTicketsCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        return false;
    }
}
