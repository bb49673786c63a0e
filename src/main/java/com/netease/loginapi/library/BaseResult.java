/*
 * Adds two things to the common JSON reply: a way to decrypt its message with the SDK key current
 * at call time, and a place to keep the HTTP headers the reply came with.
 */
package com.netease.loginapi.library;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.urs.android.http.Header;

import java.util.List;

/**
 * A JSON reply whose message is encrypted with the SDK key (NEConfig.getKey()).
 */
public class BaseResult extends JsonResult {

    private transient List<Header> responseHeaders;

    /**
     * @return the message decrypted with the SDK key
     * @throws URSException IO 1006 when it cannot be decrypted
     */
    public String getDecryptMessage() throws URSException {
        try {
            return CryptoUtil.decrypt(getMessage(), NEConfig.getKey());
        } catch (Exception e) {
            // Any failure of decrypt, checked or unchecked, becomes IO error 1006 carrying the
            // cause's message.
            throw URSException.ofIO(1006, "Decrypt message failed:" + e.getMessage());
        }
    }

    public void setResponseHeaders(List<Header> headers) {
        this.responseHeaders = headers;
    }

    public List<Header> getResponseHeaders() {
        return responseHeaders;
    }
}
