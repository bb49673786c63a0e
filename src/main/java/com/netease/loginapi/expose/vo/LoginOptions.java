/*
 * Collects per-login settings through setters that return this, so they can be chained. The
 * settings are whether to encrypt the password, the account type and two query flags. A static
 * helper cuts passwords to 16 characters unless the username's domain is on the exempt list.
 */
package com.netease.loginapi.expose.vo;

import android.text.TextUtils;

import com.netease.loginapi.util.Commons;

/**
 * 登录选项
 */
public class LoginOptions {
	/**
	 * 账号类型
	 */
	public static enum AccountType {
		UNKNOWN(0), EMAIL(1), MOBILE(2);
		public final int code;

		AccountType(int code) {
			this.code = code;
		}

		/**
		 * Maps codes 1 and 2 through the class constants. Any other value, including 0, gives
		 * UNKNOWN, so from(UNKNOWN.code) still returns UNKNOWN.
		 */
		public static AccountType from(int code) {
			switch (code) {
			case CODE_ACCOUNT_EMAIL: {
				return EMAIL;
			}
			case CODE_ACCOUNT_MOBILE: {
				return MOBILE;
			}
			default: {
				return UNKNOWN;
			}
			}
		}
	}

	public static final int CODE_ACCOUNT_EMAIL = 1;
	public static final int CODE_ACCOUNT_MOBILE = 2;
	/**
	 * Public and on by default; disablePasswordEncrypt clears it.
	 */
	public boolean encryptPassword = true;
	public AccountType accuntType = AccountType.EMAIL;

	public int abnormalQueryFlag;
	public int leakQueryFlag;					//有值 表明查询泄密状态

	/**
	 * b09之前密码长度限制为16位，NONE_LIMIT_PWD_DOMAINS 中的域名例外
	 */
	private static final int B09_PWD_LIMIT_LEN = 16;
	public static final String[] NONE_LIMIT_PWD_DOMAINS = new String[] {"126.com", "188.com", "vip.163.com" };

	public LoginOptions(AccountType account) {
		setAccountType(account);
	}

	public LoginOptions() {

	}

	public LoginOptions disablePasswordEncrypt() {
		encryptPassword = false;
		return this;
	}

	public LoginOptions setAccountType(AccountType accountType) {
		// A null type falls back to EMAIL, so this setter and the one-argument constructor never
		// store null.
		this.accuntType = accountType == null ? AccountType.EMAIL : accountType;
		return this;
	}

	public LoginOptions setAbnormalStateQueryFlag(int flag) {
		this.abnormalQueryFlag = flag;
		return this;
	}

	public LoginOptions queryLeakState() {
		this.leakQueryFlag = 1;
		return this;
	}

	/**
	 * 解决邮箱，邮箱帐号，部分第三方 密码长度限制
	 */
	public static String fixLenOfPasswordBefore09(String username, String originPassword) {
		String domain = null;
		int index;
		if (!TextUtils.isEmpty(username) && (index = username.lastIndexOf("@")) != -1) {
			domain = username.substring(index + 1, username.length());
		}
		if (!TextUtils.isEmpty(originPassword) && originPassword.length() > B09_PWD_LIMIT_LEN
				&& !Commons.inArray(domain, NONE_LIMIT_PWD_DOMAINS)) {
			return originPassword.substring(0, B09_PWD_LIMIT_LEN);
		}
		return originPassword;
	}
}
