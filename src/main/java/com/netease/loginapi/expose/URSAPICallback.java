/*
 * Success and error reports for requests; both pass back the call that ran and the tag set on its
 * URSAPIBuilder.
 */
package com.netease.loginapi.expose;

/**
 * Receives the result of each request made through {@link URSAPIs}.
 */
public interface URSAPICallback {
    void onSuccess(URSAPI api, Object response, Object tag);

    /**
     * @param type one of the URSException types (IO, runtime, business)
     * @param code the error code
     * @param errorInfo the exposed error response, or the error message
     */
    void onError(URSAPI api, int type, int code, Object errorInfo, Object tag);
}
