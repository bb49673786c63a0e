/*
 * Stores the account inside an RMobileAccountWrap through saveAccount. Other results and a null
 * account change nothing, and false is always returned.
 */
package com.netease.loginapi.impl.callback;

import com.netease.loginapi.BaseCommsCallback;
import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSAccount;
import com.netease.loginapi.library.vo.RMobileAccountWrap;

/**
 * Result of a mobile login or register: keeps the mobile account's token, mobile number, SSN and
 * password flag with the account type MOBILE, replacing the data of any earlier login.
 */
public class MobileAccountCallback extends BaseCommsCallback {

    @Override
    public boolean handleResponse(Object result, URSAPIBuilder builder, int code, Object tag) {
        if (result instanceof RMobileAccountWrap) {
            saveAccount(((RMobileAccountWrap) result).getMobileAccount());
        }
        return false;
    }

    /**
     * Nothing is stored for a null account (a reply other than 201 carries none).
     */
    static void saveAccount(URSAccount account) {
        if (account == null) {
            return;
        }
        // The old data is cleared first. The token is then written only when present, while the
        // mobile number and the SSN (taken from getMajorAccount) are written as they come. The
        // password flag is stored as the string "1" when a password is set, else "0".
        NEConfig.clearLoginData();
        if (account.getToken() != null) {
            NEConfig.setToken(account.getToken());
        }
        NEConfig.setMobile(account.getMobileAccount());
        NEConfig.setSSN(account.getMajorAccount());
        NEConfig.setFlagPass(account.hasPasswordSet() ? "1" : "0");
        NEConfig.setAccountType(LoginOptions.AccountType.MOBILE);
    }
}
