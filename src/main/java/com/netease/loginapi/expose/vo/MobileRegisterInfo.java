/*
 * Mobile registration request. The constructor stores the three values, and onPreSerialize checks
 * them and appends them as request parameters, with the password hashed.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Md5Util;

/**
 * 手机号码注册信息。它本身就是发往服务的请求：手机号、短信验证码与密码(MD5)随params加密发送。
 */
public class MobileRegisterInfo extends RequestParams {

	private transient String mobile;
	private transient String smsCode;
	private transient String password;

	/**
	 * @param mobile   手机号码
	 * @param smsCode  注册短信验证码
	 * @param password 密码(明文，发送时做MD5)
	 */
	public MobileRegisterInfo(String mobile, String smsCode, String password) {
		super(true);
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
	 * @see RequestParams#onPreSerialize()
	 */
	@Override
	public void onPreSerialize() {
		// The parent's preparation runs first. An invalid mobile number is reported before an
		// empty SMS code or password, and the parameters are appended after both checks; the
		// stored password stays plain and only the appended value is MD5-hashed.
		super.onPreSerialize();
		if (!Commons.vertifyMobileNumber(mobile)) {
			tellInvalidParam("Invalid Mobile Number");
		}
		if (!Commons.notEmpty(smsCode, password)) {
			tellInvalidParam("Invalid Parameters");
		}
		appendParameter("mobile", mobile);
		appendParameter("smscode", smsCode);
		appendParameter("password", Md5Util.md5(password));
	}
}
