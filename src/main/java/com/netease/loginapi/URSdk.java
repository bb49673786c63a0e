package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.Commons;

public class URSdk extends NELoginAPIFactory implements MethodReserved {

    /**
     * One handler per error type. Adding a second handler of the same type replaces the first.
     */
    private static final SparseArray<URSErrorHandler> errorHandlers = new SparseArray<URSErrorHandler>();

    /**
     * Add a error handler to global error handler to handle all errors if the error handler is null, nothing to do.
     *
     * @param handler
     */
    public static void addGlobalErrorHandler(URSErrorHandler handler) {
        if (handler != null) {
            // Only the four types listed in isKnownErrorType are accepted. Any other type throws
            // rather than being ignored.
            if (!isKnownErrorType(handler.getErrorType()))
                throw new RuntimeException("未知的的错误处理器被添加");

            errorHandlers.put(handler.getErrorType(), handler);
        }
    }

    /**
     * Remove the global error handler.
     *
     * @param handler
     */
    public static void removeGlobalErrorHandler(URSErrorHandler handler) {
        if (handler != null) {
            // Removes whatever handler is registered for this type, even if it is a different
            // instance.
            errorHandlers.remove(handler.getErrorType());
        }
    }

    private static boolean isKnownErrorType(int type) {
        return Commons.inArray(type,
                new int[]{URSException.IO, URSException.RUNTIME, URSException.BUSINESS, 7});
    }

    /**
     * @param errType the error type
     * @return the global error handler for the error type specified
     */
    public static URSErrorHandler getGlobalErrorHandler(int errType) {
        return errorHandlers.get(errType);
    }

    /**
     * 接入SDK
     *
     * @param callback
     * @return
     */
    public static URSAPIs attach(URSAPICallback callback) {
        // Each call builds a new builder and a new service instance around the given callback.
        return new URSServiceImpl(getContext(), new URSAPIBuilder(getContext(), callback));
    }

    public static URSAPIBuilder customize(URSAPICallback callback) {
        return new URSAPIBuilder(getContext(), callback);
    }

    public static Context getContext() {
        return SdkCore.getInstance().getContext();
    }

}
