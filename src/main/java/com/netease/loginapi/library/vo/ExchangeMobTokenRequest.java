/*
 * Request that exchanges a third-party access token for a login token. The device uniqueID is
 * added at construction. The type, the token and the optional openId are added in onPreSerialize
 * once the SDK id and the token have been checked.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.library.RequestParams;

/**
 * 以第三方帐号的授权信息换取登录token。
 */
public class ExchangeMobTokenRequest extends RequestParams {

    private transient int loginType;
    private transient String accessToken;
    private transient String openId;

    /**
     * @param loginType   第三方登录类型(INELoginAPI的TENCENT_QQ等)
     * @param accessToken 第三方的access token
     * @param openId      第三方的用户标识，可为null(此时不发送)
     */
    public ExchangeMobTokenRequest(int loginType, String accessToken, String openId) {
        super(true);
        this.loginType = loginType;
        this.accessToken = accessToken;
        this.openId = openId;
    }

    /**
     * @see RequestParams#onPreSerialize()
     */
    @Override
    public void onPreSerialize() {
        super.onPreSerialize();
        if (TextUtils.isEmpty(accessToken)) {
            tellInvalidParam("Access token is empty");
        }
        appendParameter("loginType", loginType);
        appendParameter("accessToken", accessToken);
        // appendParameter drops a null openId, so the field is absent rather than empty.
        appendParameter("openId", openId);
    }
}
