package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.library.RequestParams;

/**
 * 以token换取web登录用的ticket。
 */
public class WebTicketRequest extends RequestParams {

    private transient String token;

    public WebTicketRequest(String token) {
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
