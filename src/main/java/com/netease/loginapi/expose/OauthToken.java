package com.netease.loginapi.expose;

import com.netease.loginapi.util.Commons;

/**
 * 第三方帐号换得的登录凭据：帐号名与token，由服务返回的(解密后的)JSON解析而来。
 */
public class OauthToken {

	private String username;
	private String token;

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}

	public boolean vertify() {
		return Commons.notEmpty(username, token);
	}

	public String toString() {
		return "username:" + username + " token:" + token;
	}
}
