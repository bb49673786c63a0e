/*
 * Carries the status code of an account existence check and reports whether that code means the
 * account does not exist. Email and mobile codes reuse the same numbers, so isNotExist gives one
 * answer for both kinds.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;

public class UserExistenceQueryResult extends BaseResult implements Exposed {
	/**
	 * 邮箱帐号存在
	 */
	public static final int EMAIL_USER_EXIST = 421;
	/**
	 * 邮箱帐号不存在
	 */
	public static final int EMAIL_USER_NOT_EXIST = 420;
	/**
	 * 邮箱帐号不合法
	 */
	public static final int EMAIL_USER_ILLEGAL = 106;

	/**
	 * 手机帐号存在
	 */
	public static final int MOBILE_USER_EXIST = 421;
	/**
	 * 手机帐号可用
	 */
	public static final int MOBILE_USER_AVAILABLE = 106;

	/**
	 * 手机帐号不存在
	 */
	public static final int MOBILE_USER_NOT_EXIST = 420;
	
	/**
	 * 帐号存在已经冻结
	 */
	public static final int MOBILE_USER_FROZEN = 423;

	/**
	 * Not assigned in this class. It stays 0 unless filled from outside, and 0 matches none of the
	 * constants.
	 */
	private int status;

	/**
	 * 获取查询结果
	 */
	public int getQueryResult() {
		// 106 means illegal for an email account but available for a mobile one, so reading the
		// raw code needs the kind of account queried.
		return this.status;
	}

	/**
	 * 帐号是否为不存在状态
	 */
	public boolean isNotExist() {
		// Both constants are 420, so this is a single test; 421, 106 and 423 all give false.
		return this.status == EMAIL_USER_NOT_EXIST || this.status == MOBILE_USER_NOT_EXIST;
	}

	@Override
	public Object getExposedData(boolean forMessage) {
		// Exposes this object itself, whatever forMessage is.
		return this;
	}

	@Override
	public String toString() {
		return "Is not exist:" + this.isNotExist() + " resultCode:" + this.getQueryResult();
	}
}
