package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.library.RequestParams;

/**
 * 注销登录：使token失效。
 */
public class LogoutRequest extends RequestParams {

    private transient String token;

    public LogoutRequest(String token) {
        super(true);
        this.token = token;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (TextUtils.isEmpty(token)) {
            tellInvalidParam("Token is empty, have you login?");
        }
        appendParameter("token", token);
    }
}
