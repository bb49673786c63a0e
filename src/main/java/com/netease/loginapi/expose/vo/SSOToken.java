/*
 * Read-only username and token pair; nothing here assigns the fields.
 */
package com.netease.loginapi.expose.vo;

/**
 * SSO鉴权结果
 */
public class SSOToken {
	private String username;
	private String token;

	public String getUsername() {
		return username;
	}

	public String getToken() {
		return token;
	}
}
