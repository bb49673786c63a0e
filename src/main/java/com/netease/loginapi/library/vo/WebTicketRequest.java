/*
 * Passes the token to UserTokenRequest unchanged and adds no parameters of its own.
 */
package com.netease.loginapi.library.vo;

/**
 * 以token换取web登录用的ticket。参数同{@link UserTokenRequest}。
 */
public class WebTicketRequest extends UserTokenRequest {

    public WebTicketRequest(String token) {
        super(token);
    }
}
