/*
 * Turns a token-check response into a URSMailAccount and exposes it. The message is a URL query
 * string, and the account is built from its username and aliasuser values, with no token.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.library.ErrorResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.Commons;

import java.util.Map;

public class RCheckToken extends ErrorResult implements Exposed {

    private transient URSMailAccount mailAccount;

    @Override
    public void onResponseDecoded() throws URSException {
        try {
            Map<String, String> result = Commons.parseURLQueryParam(getMessage());
            mailAccount = new URSMailAccount(result.get("username"), result.get("aliasuser"), null);
        } catch (Exception e) {
        }
    }

    @Override
    public Object getExposedData(boolean forMessage) {
        // Returns null if decoding stopped before the account was built.
        return mailAccount;
    }
}
