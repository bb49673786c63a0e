/*
 * Handles the reply to a QR code notification by returning false for every result, so no state
 * changes.
 */
package com.netease.loginapi.impl.callback.export;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;

/**
 * Result of a QR code notification (QR_AUTH, QR_VERIFY): nothing is kept.
 */
public class QrNotifyCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        return false;
    }
}
