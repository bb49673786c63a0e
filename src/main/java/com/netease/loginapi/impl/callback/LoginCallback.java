/*
 * Stores the token, user name and SSN of an RLogin reply through saveLogin, which
 * ExchangeTokenCallback and OAuthTokenCallback reuse. Other results are ignored, and false is
 * always returned.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.vo.RLogin;

/**
 * Result of the user name / password login: keeps the token, user name and SSN of the mail
 * account, replacing the data of any earlier login.
 */
public class LoginCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof RLogin) {
            RLogin login = (RLogin) result;
            saveLogin(login.getToken(), login.getUsername(), login.getSSN());
        }
        return false;
    }

    /**
     * Replaces the stored login data with a mail account's token, user name and SSN (null values
     * are left out) and sets the account type EMAIL.
     */
    static void saveLogin(String token, String userName, String ssn) {
        // Clearing first keeps nothing from a previous account; with ssn null, for example, the
        // old SSN is gone and no new one is set. The account type is EMAIL for every caller,
        // including the token exchanges.
        NEConfig.clearLoginData();
        if (token != null) {
            NEConfig.setToken(token);
        }
        if (userName != null) {
            NEConfig.setUserName(userName);
        }
        if (ssn != null) {
            NEConfig.setSSN(ssn);
        }
        NEConfig.setAccountType(LoginOptions.AccountType.EMAIL);
    }
}
