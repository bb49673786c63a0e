/*
 * Builds the parameters for a login with username and password. The constructor stores the inputs,
 * and onPreSerialize validates and appends them.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Md5Util;

/**
 * 用户名密码登录字段。
 */
public class UsernameLoginRequest extends RequestParams {

    private transient String username;
    private transient String password;
    private transient boolean encryptPassword;

    public UsernameLoginRequest(String username, String password, LoginOptions loginOptions) {
        super(true);
        this.username = username;
        this.password = password;
        // loginOptions must not be null here, because reading its field would throw
        // NullPointerException.
        this.encryptPassword = loginOptions.encryptPassword;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (!Commons.notEmpty(username, password)) {
            tellInvalidParam("用户名/密码不可为空");
        }
        appendParameter("username", username);
        // The password is MD5-hashed only when encryptPassword is set. Otherwise it is sent as
        // given.
        appendParameter("password", encryptPassword ? Md5Util.md5(password) : password);
        // needmainaccount is always sent as 1.
        appendParameter("needmainaccount", 1);

    }
}
