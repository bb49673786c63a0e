/*
 * Passes the token to UserTokenRequest unchanged, adding no parameters or behaviour.
 */
package com.netease.loginapi.library.vo;

/**
 * 注销登录：使token失效。参数同{@link UserTokenRequest}。
 */
public class LogoutRequest extends UserTokenRequest {

    public LogoutRequest(String token) {
        super(token);
    }
}
