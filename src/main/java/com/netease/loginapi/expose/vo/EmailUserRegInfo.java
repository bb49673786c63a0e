/*
 * Immutable holder of the four values an email registration needs, set only through the
 * constructor.
 */
package com.netease.loginapi.expose.vo;

/**
 * 邮箱帐号注册信息：邮箱地址、密码，以及接收注册短信验证码的手机号与验证码。
 */
public class EmailUserRegInfo {

	private String username;
	private String password;
	private String mobile;
	private String smsCode;

	/**
	 * @param username 邮箱地址
	 * @param password 密码(明文，发送时做MD5)
	 * @param mobile   接收验证码的手机号
	 * @param smsCode  短信验证码
	 */
	public EmailUserRegInfo(String username, String password, String mobile, String smsCode) {
		this.username = username;
		this.password = password;
		this.mobile = mobile;
		this.smsCode = smsCode;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}

	/**
	 * Leaves out the password and the SMS code, so the string can be logged without them.
	 */
	public String toString() {
		return "username:" + username + " mobile:" + mobile;
	}
}
