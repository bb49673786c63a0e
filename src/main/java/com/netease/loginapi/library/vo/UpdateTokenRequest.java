/*
 * Passes the current token to UserTokenRequest unchanged; it defines no parameters or behaviour
 * itself.
 */
package com.netease.loginapi.library.vo;

/**
 * 刷新token：以当前的token换取新的token(无需更新时服务返回202)。参数同{@link UserTokenRequest}。
 */
public class UpdateTokenRequest extends UserTokenRequest {

    public UpdateTokenRequest(String token) {
        super(token);
    }
}
