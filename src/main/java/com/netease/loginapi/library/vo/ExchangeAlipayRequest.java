/*
 * Sends an Alipay access token through the third-party exchange, with the Alipay fast login type
 * and no openId.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.INELoginAPI;

/**
 * 支付宝快登：以支付宝的access token换取登录token，loginType为{@link INELoginAPI#ALIPAY_FAST_LOGIN}。
 */
public class ExchangeAlipayRequest extends ExchangeMobTokenRequest {

    public ExchangeAlipayRequest(String alipayAccessToken) {
        super(INELoginAPI.ALIPAY_FAST_LOGIN, alipayAccessToken, null);
    }
}
