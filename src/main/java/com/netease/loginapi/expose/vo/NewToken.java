/*
 * Token holder with no setter; vertify fails for a null or empty token, because TextUtils.isEmpty
 * covers both.
 */
package com.netease.loginapi.expose.vo;

import android.text.TextUtils;

/**
 * 刷新后的token，由服务返回的JSON解析而来。
 */
public class NewToken {

	private String token;

	public String getToken() {
		return token;
	}

	public boolean vertify() {
		return !TextUtils.isEmpty(token);
	}

	public String toString() {
		return "token:" + token;
	}
}
