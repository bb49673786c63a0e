/*
 * Holds session account data filled through @SerializedKey names such as ydAccount and ssn.
 * Integer flags become booleans only when equal to 1. The loginException string is split on # into
 * a message code and a numeric flag. toString dumps every value, raw and derived, one per line.
 */
package com.netease.loginapi.expose.vo;

import android.text.TextUtils;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.util.Commons;

/**
 * 会话令牌
 */
public class URSAccount {

	@SerializedKey("ydAccount")
	private String mobileAccount;
	@SerializedKey("ssn")
	private String majorAccount;
	@SerializedKey("flag_secuEmail")
	private int hasSecurityEmail;
	@SerializedKey("flag_pass")
	private int hasPassword;

	@SerializedKey("isleak")
	private int isLeaked;

	/**
	 * Expected form is message#flag. getAbnormalFlag and getAbnormalMessageCode each split it
	 * again on every call.
	 */
	@SerializedKey("loginException")
	private String abnormalState;

	private String token;

	private String product;

	@SerializedKey("verify_time")
	private long verifyTime;

	public String getMobileAccount() {
		return this.mobileAccount;
	}

	public String getMajorAccount() {
		return this.majorAccount;
	}

	/**
	 * Returns the raw int, unlike hasPasswordSet and isLeaked, which reduce their flags to a
	 * boolean.
	 */
	public int hasSecurityEmail() {
		return this.hasSecurityEmail;
	}

	public boolean hasPasswordSet() {
		// Only the value 1 counts as true. A 0, a 2, or an unset field (default 0) all give false.
		return this.hasPassword == 1;
	}

	public boolean isLeaked() {
		return this.isLeaked == 1;
	}

	/**
	 * 获取异常错误码
	 */
	public int getAbnormalFlag() {
		// Example: "MSG#7" gives 7. "MSG" and "a#b#c" give -1. "MSG#" also gives -1, because
		// String.split drops the trailing empty part and leaves one field. -1 is also the default
		// handed to Commons.asInt.
		if (!TextUtils.isEmpty(abnormalState)) {
			String[] fields = abnormalState.split("#");
			if (fields.length == 2) {
				return Commons.asInt(fields[1], -1);
			}
		}
		return -1;
	}

	/**
	 * 获取异常提示信息
	 */
	public String getAbnormalMessageCode() {
		String msgCode = null;
		if (!TextUtils.isEmpty(abnormalState)) {
			// Example: "MSG#7" gives MSG. A value that does not split into exactly two parts, such
			// as "MSG" or "a#b#c", is returned whole. A null or empty state gives null.
			String[] fields = abnormalState.split("#");
			if (fields.length == 2) {
				msgCode = fields[0];
			} else {
				msgCode = abnormalState;
			}
		}
		return msgCode;
	}

	public String getAbnormalState() {
		return abnormalState;
	}

	public String getToken() {
		return this.token;
	}

	public boolean validate() {
		return Commons.notEmpty(this.mobileAccount, this.majorAccount);
	}

	/**
	 * 获取业务方ID
	 */
	public String getProduct() {
		return product;
	}

	/**
	 * 获取验证时间
	 */
	public long getVerifyTime() {
		return verifyTime;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		append(sb, "product", this.getProduct());
		append(sb, "token", this.getToken());
		append(sb, "ydAccount", this.getMobileAccount());
		append(sb, "ssn", this.getMajorAccount());
		append(sb, "flag_secuEmail", this.hasSecurityEmail());
		append(sb, "flag_pass", this.hasPasswordSet());
		append(sb, "isLeaked", this.isLeaked());
		append(sb, "loginException", this.getAbnormalState());
		// These rows show the parsed flag and message beside the raw loginException row above, so
		// a parse can be checked against its input.
		append(sb, "abnormal flag", this.getAbnormalFlag());
		append(sb, "abnormal msg", this.getAbnormalMessageCode());
		append(sb, "vertifyTime", this.getVerifyTime());
		return sb.toString();
	}

	private void append(StringBuilder sb, String key, Object value) {
		sb.append(key).append(":").append(value).append("\n");
	}
}
