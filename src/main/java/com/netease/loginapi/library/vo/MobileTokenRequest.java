package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.library.RequestParams;

/**
 * 校验手机帐号的token。
 */
public class MobileTokenRequest extends RequestParams {

    private transient String token;

    public MobileTokenRequest(String token) {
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
