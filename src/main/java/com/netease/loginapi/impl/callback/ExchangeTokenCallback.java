/*
 * Stores the login from an RExchangeToken reply through LoginCallback.saveLogin. Any other result,
 * or a reply with no SSOToken, leaves the stored data unchanged, and false is returned in every
 * case.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.SSOToken;
import com.netease.loginapi.library.vo.RExchangeToken;

/**
 * Result of the share-login token exchange: the app is now signed in with the exchanged token,
 * so the token and user name are kept as a login keeps them.
 */
public class ExchangeTokenCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof RExchangeToken) {
            SSOToken ssoToken = ((RExchangeToken) result).getSSOToken();
            if (ssoToken != null) {
                // No SSN is passed, so once saveLogin has cleared the old data no SSN is stored;
                // the account type becomes EMAIL.
                LoginCallback.saveLogin(ssoToken.getToken(), ssoToken.getUsername(), null);
            }
        }
        return false;
    }
}
