/*
 * Holds a mail account's SSN, a token and a display alias. Whenever the alias is empty, the SSN
 * stands in for it, both in the three-argument constructor and in getUsername.
 */
package com.netease.loginapi.expose.vo;

import android.text.TextUtils;

public class URSMailAccount {
	/**
	 * SSN(唯一ID)
	 */
	private String username;
	/**
	 * Token(临时授权码)
	 */
	private String token;
	private String alias;

	public URSMailAccount(String username, String token) {
		// The SSN doubles as the alias.
		this(username, username, token);
	}

	public URSMailAccount(String username, String alias, String token) {
		this.username = username;
		this.token = token;
		this.alias = TextUtils.isEmpty(alias) ? username : alias;
	}

	/**
	 * Stores the value as given, even if empty; getUsername still falls back to the SSN on read.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Leaves every field null, so getSSN, getToken and getUsername all return null.
	 */
	public URSMailAccount() {
	}

	/**
	 * 用户ID
	 */
	public String getSSN() {
		return this.username;
	}

	/**
	 * 获取Token
	 */
	public String getToken() {
		return this.token;
	}

	/**
	 * 用户名称
	 */
	public String getUsername() {
		return TextUtils.isEmpty(this.alias) ? getSSN() : this.alias;
	}

	public String toString() {
		return "[SSN]:" + this.username + " [Username]:" + this.alias + "  [Token]:" + this.token;
	}
}
