/*
 * Stores the OauthToken of an RExchangeOauthToken reply through LoginCallback.saveLogin. Other
 * results or a missing token change nothing, and false is always returned.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.library.vo.RExchangeOauthToken;

/**
 * Result of a third-party token exchange: the app is now signed in with the token issued for the
 * third-party account, so the token and user name are kept as a login keeps them.
 */
public class OAuthTokenCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof RExchangeOauthToken) {
            OauthToken oauthToken = ((RExchangeOauthToken) result).getOauthToken();
            if (oauthToken != null) {
                // No SSN is passed, so the cleared SSN stays empty, and the account type is set to
                // EMAIL as for a password login.
                LoginCallback.saveLogin(oauthToken.getToken(), oauthToken.getUsername(), null);
            }
        }
        return false;
    }
}
