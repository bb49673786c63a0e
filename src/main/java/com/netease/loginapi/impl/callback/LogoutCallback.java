/*
 * Ignores what the reply contains: any result handed here clears the login data and resets the
 * account type to UNKNOWN, then false is returned.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions;

/**
 * Result of the logout: clears the login data kept in NEConfig (the SDK id and key stay).
 */
public class LogoutCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        NEConfig.clearLoginData();
        NEConfig.setAccountType(LoginOptions.AccountType.UNKNOWN);
        return false;
    }
}
