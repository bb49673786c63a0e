/*
 * Holds an access token, an open id, an untyped token object and a URSException. Each setter
 * returns this, so several values can be set in one chained expression.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.expose.URSException;

public class AuthAccessToken {
	private String accessToken;
	private String openId;
	/**
	 * Typed as Object, so a caller has to cast it back to whatever type was stored.
	 */
	private Object oauthTokenObject;
	private URSException error;

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public Object getOauthTokenObject() {
		return oauthTokenObject;
	}

	public AuthAccessToken setOauthTokenObject(Object oauthTokenObject) {
		this.oauthTokenObject = oauthTokenObject;
		return this;
	}

	public AuthAccessToken setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		return this;
	}

	public AuthAccessToken setOpenId(String openId) {
		this.openId = openId;
		return this;
	}

	public URSException getError() {
		return error;
	}

	/**
	 * A non-null error sits beside whatever token fields were set; this class does not tie the two
	 * together.
	 */
	public AuthAccessToken setError(URSException error) {
		this.error = error;
		return this;
	}
}
