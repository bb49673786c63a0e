/*
 * Passes asynchronous HTTP results and errors on to the SDK caller. onSuccess first offers the
 * result to the subclass's handleResponse, and only when that returns false does it report
 * statistics and call the builder's callback with the exposed data. onError works out the API,
 * reports statistics, then offers the error to the global handler under key 7, then to the one
 * under the error type, and calls the builder's callback only if neither handled it. The static
 * QR_API_MAP keeps QR_AUTH and QR_VERIFY away from both global handlers for RUNTIME and IO errors.
 */
package com.netease.loginapi;

import android.content.Context;
import android.util.SparseArray;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpApiException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.CodeMerge;
import com.netease.loginapi.util.Commons;

public abstract class BaseCommsCallback implements AsyncHttpComms.AsyncCommsCallback {
    /**
     * Keyed by error type, since a SparseArray takes int keys; it is filled once in the static
     * block and shared by every instance.
     */
    private static SparseArray<URSAPI[]> QR_API_MAP= new SparseArray<URSAPI[]>();
    static {
        QR_API_MAP.put(URSException.RUNTIME,new URSAPI[]{ URSAPI.QR_AUTH, URSAPI.QR_VERIFY });
        QR_API_MAP.put(URSException.IO,new URSAPI[]{ URSAPI.QR_AUTH, URSAPI.QR_VERIFY });
    }



    @Override
    public void onSuccess(Object result, URSHttp.AsyncCommsBuilder commsBuilder, int apiCode, Object tag) {
        // Resolved before handleResponse runs, because both the statistics report and the callback
        // use it.
        URSAPI ursapi = URSAPI.from(apiCode);
        URSAPIBuilder builder =  commsBuilder.getURSAPIBuilder();
        // A true return from handleResponse skips both the statistics report and the caller's
        // callback.
        if (!handleResponse(result, builder, apiCode, tag)) {
            reportStatistics(ursapi, result);
            if (builder!=null && builder.getCallback()!=null) {
                // When the result is not Exposed, the callback still fires, with a null response.
                // A tag set on the request itself (tag) comes before the builder's.
                Object response=null;
                if (result instanceof Exposed) {
                    response = ((Exposed) result).getExposedData(false);
                }
                builder.getCallback().onSuccess(ursapi, response, tag != null ? tag : builder.getTag());
            }
        }
    }

    /**
     * 处理API产生的响应结果对象
     * @param result
     * @param builder
     * @param apiCode
     * @param tag
     * @return 返回布尔值，如为真值则表示该数据已被处理，无需走后续的流程处理，如为false值则将会执行后续流程
     */
    public abstract boolean handleResponse(Object result, URSAPIBuilder builder, int apiCode, Object tag) ;

    @Override
    public void onError(URSException e, URSHttp.AsyncCommsBuilder commsBuilder,int apiCode, Object tag) {
        // UNKNOWN is only a starting value; both branches below replace it.
        URSAPI api =URSAPI.UNKNOWN;
        URSAPIBuilder builder = commsBuilder.getURSAPIBuilder();
        if (e instanceof HttpApiException) {
            // An HttpApiException carries its own API. Other errors fall back to apiCode.
            api  = ((HttpApiException)e).getApi();
        } else {
            api = URSAPI.from(apiCode);
        }
        reportStatistics(api, e);

        // Goes through getInstance, which throws a RuntimeException once the SDK has been
        // destroyed.
        Context appContext = SdkCore.getInstance().getContext();
        int errType = e.getType();
        // With no builder, the error only reaches statistics; no handler or callback sees it.
        if (builder != null) {
            // The same errorInfo goes to both global handlers and the callback: the exposed error
            // response if there is one, otherwise the exception message.
            Object errorInfo = e.getExposedErrorResponse()==null ? e.getMessage():e.getExposedErrorResponse();
            boolean isHandled = false;
            //该错误类型下的扫码接口不交给全局错误处理器
            URSAPI[] qrHandledErrorApis = QR_API_MAP.get(errType,null);
            URSErrorHandler globalBeforeUserErrorHandler = URSdk.getGlobalErrorHandler(7);
            // The global handlers are skipped when the builder disallows interruption, or when
            // this API is listed in QR_API_MAP for this error type.
            if (globalBeforeUserErrorHandler != null && !builder.isInterruptErrorDisallowed() && !Commons.inArray(api,qrHandledErrorApis)) {
                isHandled = globalBeforeUserErrorHandler.handle(appContext,api,errType,e.getCode(),errorInfo);
            }
            //全局错误处理器
            URSErrorHandler globalUserErrorHandler = URSdk.getGlobalErrorHandler(errType);
            // Runs only if the key-7 handler is absent, skipped or returned false.
            if (!isHandled && globalUserErrorHandler != null && !builder.isInterruptErrorDisallowed() && !Commons.inArray(api,qrHandledErrorApis)) {
                isHandled = globalUserErrorHandler.handle(appContext, api, errType, e.getCode(), errorInfo);
            }
            // The caller's callback fires only when no global handler returned true.
            if (!isHandled && builder.getCallback()!=null) {
                builder.getCallback().onError(api, errType, e.getCode(), errorInfo, tag != null ? tag : builder.getTag());
            }

        }
    }

    //汇报统计信息
    protected final void reportStatistics(URSAPI api, Object object) {
        // Only API codes whose high and low parts are both non-zero are reported; any other code
        // returns here without dispatching.
        int higherCode = CodeMerge.getHighCode(api.code);
        int lowerCode = CodeMerge.getLowCode(api.code);
        if (higherCode == 0 || lowerCode == 0) {
            return;
        }
        int statusCode = 0;
        int triggerCode = api.code;
        Object processCode = null;
        int stageCode;
        // For errors the stage is the low part and the status is the exception's code; for results
        // the stage is the high part and the status stays 0.
        if (object instanceof URSException) {
            stageCode = lowerCode;
            statusCode=((URSException)object).getCode();
            processCode = ((URSException) object).getExposedErrorResponse()==null ? ((URSException)object).getMessage() : ((URSException) object).getExposedErrorResponse();
        } else {
            stageCode = higherCode;
            if (object instanceof Exposed) {
                // Statistics ask for getExposedData(true), while onSuccess hands the callback
                // getExposedData(false).
                processCode = ((Exposed)object).getExposedData(true);
            }
        }
        AbstractHandlerHub.dispatchMessage(stageCode, statusCode, triggerCode, processCode);
    }
}
