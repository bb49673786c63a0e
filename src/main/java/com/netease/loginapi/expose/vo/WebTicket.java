/*
 * Immutable pair of a ticket and a login URL. toString prints both, for example "ticket:t url:"
 * when the URL is the empty string.
 */
package com.netease.loginapi.expose.vo;

/**
 * web登录用的ticket，以及带上ticket的登录地址。
 */
public class WebTicket {

	private String ticket;
	private String recommendUrl;

	/**
	 * @param ticket       ticket
	 * @param recommendUrl 带ticket的登录地址；参数不全时为空串
	 */
	public WebTicket(String ticket, String recommendUrl) {
		this.ticket = ticket;
		this.recommendUrl = recommendUrl;
	}

	public String getTicket() {
		return ticket;
	}

	public String getRecommendUrl() {
		return recommendUrl;
	}

	public String toString() {
		return "ticket:" + ticket + " url:" + recommendUrl;
	}
}
