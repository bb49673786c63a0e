/*
 * Read-only view of an SSO ticket with getters only. No constructor or setter here assigns the
 * fields; @SerializedKey names the serialized keys of the fields whose names differ.
 */
package com.netease.loginapi.expose.vo;

import com.netease.loginapi.annotation.SerializedKey;

public class SSOTicket {
	private String logo;

	private String product;

	private String productName;

	/**
	 * The serialized key "ios-scheme" is not a legal Java name, so the annotation maps it to this
	 * field.
	 */
	@SerializedKey("ios-scheme")
	private String IOSScheme;

	private String ticket;
	
	@SerializedKey("uico")
	private String icon;
	
	private String username;

	public String getLogo() {
		return logo;
	}

	public String getProduct() {
		return product;
	}

	public String getProductName() {
		return productName;
	}

	public String getIOSScheme() {
		return IOSScheme;
	}

	public String getTicket() {
		return ticket;
	}

	
	public String getIcon() {
		return icon;
	}

	public String getUsername() {
		return this.username;
	}
}
