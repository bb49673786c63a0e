/*
 * Offered errors of the type that getErrorType returns; the value that handle returns decides
 * whether the request's own callback hears of them.
 */
package com.netease.loginapi.expose;

import android.content.Context;

/**
 * A global error handler, registered for one error type through URSdk.addGlobalErrorHandler.
 */
public interface URSErrorHandler {
    int getErrorType();

    /**
     * @return true when the error is handled, so the request's own callback is not told
     */
    boolean handle(Context context, URSAPI api, int type, int code, Object errorInfo);
}
