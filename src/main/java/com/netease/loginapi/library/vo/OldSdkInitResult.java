/*
 * Parses the older SDK init response once it is decoded. Its message is a URL query string such as
 * id=...&key=..., and the id and key are read from it.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.ErrorResult;
import com.netease.loginapi.util.Commons;

import java.util.Map;

public class OldSdkInitResult extends ErrorResult {

    @SerializedKey("id")
    private String sdkId;

    @SerializedKey("key")
    private String sdkKey;

    public String getSdkId() {
        return sdkId;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    @Override
    public void onResponseDecoded() throws URSException {
        Map<String, String> params = Commons.parseURLQueryParam(getMessage());
        if (params != null) {

            sdkId = params.get("id");
            sdkKey = params.get("key");

            // Both values must be non-empty. An unparseable message or a missing value ends in IO
            // URSException 1023.
            if (Commons.notEmpty(sdkId, sdkKey)) {
                return;
            }
        }
        throw URSException.ofIO(1023, "解析Old Sdk Init返回数据失败");
    }

}
