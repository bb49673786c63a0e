/*
 * Passes the token to UserTokenRequest unchanged and adds nothing of its own.
 */
package com.netease.loginapi.library.vo;

/**
 * 校验手机帐号的token。参数同{@link UserTokenRequest}。
 */
public class MobileTokenRequest extends UserTokenRequest {

    public MobileTokenRequest(String token) {
        super(token);
    }
}
