package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.library.RequestParams;

/**
 * 刷新token：以当前的token换取新的token(无需更新时服务返回202)。
 */
public class UpdateTokenRequest extends RequestParams {

    private transient String token;

    public UpdateTokenRequest(String token) {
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
