/*
 * Turns an HTTP response body into the result the request builder asks for: the text itself when
 * the wanted class is String, otherwise a JsonResult subclass parsed from JSON. A parsed result
 * whose code is not among the builder's accepted codes becomes a business URSException, and
 * onResponseDecoded runs only on accepted results. Every failure inside the parsing block goes
 * through URSException.throwError, and findBizError always yields null.
 */
package com.netease.loginapi.http.reader;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.library.JsonResult;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;
import com.netease.loginapi.util.json.JsonParseException;
import com.netease.loginapi.util.json.SJson;
import com.netease.urs.android.http.HttpResponse;

/**
 * 将JSON响应解析为{@link JsonResult}子类，code不在可接受列表中时抛出业务异常。
 */
public class JsonResponseReader implements ResponseReader {

    private static final String TAG = "[" + JsonResponseReader.class.getSimpleName() + "]";

    @Override
    public Object findBizError(HttpResponse response) throws URSException {
        return null;
    }

    @Override
    public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException {

        // A missing builder is thrown directly, outside the try block, so it never passes through
        // throwError.
        if (builder == null) {
            throw URSException.ofRuntime(-1, "用于解析的Comms Reader为空");
        }

        try {
            String resp = response.getResponseAsString(DEFAULT_CHARSET);
            Trace.p(getClass(), "Resp:%s", resp);

            Class dstClass = builder.getResultClass();
            if (dstClass == null)
                throw new JsonParseException("用于JSON解析的Class为空");

            // 字符串响应
            if (dstClass instanceof Class<?>) {
                if (String.class.equals(dstClass)) {
                    return resp;
                }
            } else {
                return resp;
            }

            // 解析响应
            if (JsonResult.class.isAssignableFrom(dstClass)) {
                JsonResult result = (JsonResult) SJson.fromJson(resp, dstClass);

                // For example, with accepted codes {201} a body whose code is 413 raises a
                // business error carrying 413 and the server's message.
                if (!Commons.inArray(result.getCode(), builder.getAcceptCode())) {
                    // 业务异常
                    throw URSException.ofBisuness(result.getCode(), result.getMessage());
                }

                result.onResponseDecoded();
                return result;
            } else {
                throw URSException.ofIO(1020, "定义的返回类型不被支持");
            }
        } catch (Exception e) {
            URSException.throwError(e);
        }
        // Reached only if throwError returns without throwing.
        return null;
    }
}
