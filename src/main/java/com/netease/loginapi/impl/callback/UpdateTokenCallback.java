/*
 * Saves the token carried by a token update reply into NEConfig, so later requests use it. Only an
 * RUpdateToken result is examined, and false is returned in every case.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.NewToken;
import com.netease.loginapi.library.vo.RUpdateToken;

/**
 * Result of the token update: keeps the new token. A 202 reply (no update needed) carries none
 * and leaves the stored token as it is.
 */
public class UpdateTokenCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof RUpdateToken) {
            NewToken newToken = ((RUpdateToken) result).getNewToken();
            // A 202 reply has no NewToken, and a NewToken may lack its text; in either case
            // setToken is not called and the stored token stays.
            if (newToken != null && newToken.getToken() != null) {
                NEConfig.setToken(newToken.getToken());
            }
        }
        return false;
    }
}
