/*
 * Stores the id and key of an SdkInitResult reply in NEConfig and marks the new init as done. The
 * static saveInitResult does this work, so other code can store an init result the same way.
 * handleResponse only passes the result to Trace.p when nothing was stored, and it always returns
 * false.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.SdkInitResult;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;

/**
 * Result of /services/initSdk: keeps the SDK id and key issued by the service.
 */
public class InitSdkCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (!saveInitResult(result)) {
            Trace.p(getClass(), "Init result holds no id/key:%s", result);
        }
        return false;
    }

    /**
     * Stores the id and key of an {@link SdkInitResult} and marks the new init way as done.
     *
     * @return false (nothing stored) when the result is not an SdkInitResult with both id and key
     */
    public static boolean saveInitResult(Object result) {
        if (!(result instanceof SdkInitResult)) {
            return false;
        }
        SdkInitResult initResult = (SdkInitResult) result;
        if (!Commons.notEmpty(initResult.getSdkId(), initResult.getSdkKey())) {
            return false;
        }
        // Both checks pass before anything is written, so a partial result never leaves only an id
        // or only a key behind.
        NEConfig.setId(initResult.getSdkId());
        NEConfig.setKey(initResult.getSdkKey());
        NEConfig.newInitDone();
        return true;
    }
}
