/*
 * Token subclass that adds a check that both user name and token are present, and a readable
 * string form.
 */
package com.netease.loginapi.expose;

import com.netease.loginapi.expose.vo.SSOToken;
import com.netease.loginapi.util.Commons;

/**
 * 第三方帐号换得的登录凭据：帐号名与token，由服务返回的(解密后的)JSON解析而来。
 */
public class OauthToken extends SSOToken {

	public boolean vertify() {
		return Commons.notEmpty(getUsername(), getToken());
	}

	public String toString() {
		return "username:" + getUsername() + " token:" + getToken();
	}
}
