/*
 * Immutable pair of a number and an unlock code, set once by a constructor that takes the number
 * first.
 */
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {

	private String unlockCode;
	private String number;

	public SmsUnlockCode(String number,String unlockCode) {
		this.number=number;
		this.unlockCode=unlockCode;
	}

	public String getUnlockCode() {
		return unlockCode;
	}

	public String getNumber() {
		return number;
	}

	public String toString(){
		return "unlockCode:"+unlockCode+" number:"+number;
	}
}
