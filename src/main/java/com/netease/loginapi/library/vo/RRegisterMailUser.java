/*
 * Exposes a mail registration result as a URSMailAccount built from username, alias and token, in
 * that order.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;

public class RRegisterMailUser extends BaseResult implements Exposed {

    private String username;
    private String token;
    private String alias;

    @Override
    public Object getExposedData(boolean forMessage) {
        return new URSMailAccount(username, alias, token);
    }
}
