/*
 * Immutable holder of the mobile number, SMS code and password for a mixed registration.
 */
package com.netease.loginapi.expose.vo;

/**
 * 手机号邮箱(混合注册)帐号注册信息：手机号、短信验证码与密码。
 */
public class MobileUserRegInfo {

	private String mobile;
	private String smsCode;
	private String password;

	/**
	 * @param mobile   手机号码
	 * @param smsCode  短信验证码
	 * @param password 密码(明文，发送时做MD5)
	 */
	public MobileUserRegInfo(String mobile, String smsCode, String password) {
		this.mobile = mobile;
		this.smsCode = smsCode;
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Prints only the mobile number, keeping the code and the password out of logs.
	 */
	public String toString() {
		return "mobile:" + mobile;
	}
}
