/*
 * Turns a third-party AuthAccessToken into an ExchangeMobTokenRequest: the access token and open
 * id go to the parent at construction, while the token's error is stored. A failed authorization
 * therefore still constructs, and fails only when onPreSerialize runs.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;

/**
 * 第三方帐号授权登录：发送的参数与{@link ExchangeMobTokenRequest}相同，取自AuthAccessToken。
 */
public class OAuthTokenRequest extends ExchangeMobTokenRequest {

    private transient URSException error;

    /**
     * @param type       第三方登录类型
     * @param oauthToken 第三方授权结果，不可为null
     */
    public OAuthTokenRequest(int type, AuthAccessToken oauthToken) {
        // oauthToken is dereferenced here, so a null one fails at construction rather than later.
        super(type, oauthToken.getAccessToken(), oauthToken.getOpenId());
        this.error = oauthToken.getError();
    }

    /**
     * An AuthAccessToken that carries an error instead of a token is refused with that error,
     * before anything is built.
     */
    @Override
    public void onPreSerialize() {
        if (error != null) {
            throw error;
        }
        super.onPreSerialize();
    }
}
