/*
 * Decodes the response that trades a login token for a web ticket. onResponseDecoded decrypts the
 * ticket, and buildAuthorizedUrl must then be called to create the WebTicket. Until that call,
 * getExposedData returns null and toString reports failure. PTicket2Url copies its ticket field
 * from this result.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.http.tool.UrlUtils;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RToken2Ticket extends BaseResult implements Exposed {

	public static final int URL_FORMAT_INVALID = 401;

	@SerializedKey("retCode")
	int retCode;
	@SerializedKey("retDesc")
	String retDesc;
	@SerializedKey("ticket")
	String ticket;

	private transient WebTicket webTicket;

	@Override
	public void onResponseDecoded()
			throws URSException {
		// The ticket is decrypted only for code 200, and this happens before the base-class hook
		// runs.
		if (getCode() == 200) {
			this.ticket = CryptoUtil.decrypt(this.ticket, NEConfig.getKey());
		}
		super.onResponseDecoded();
	}

	@Override
	public int getCode() {
		return retCode;
	}

	@Override
	public String getMessage() {
		return retDesc;
	}

	public void buildAuthorizedUrl(String url, String url2, String domain) {
		String urlAuthorized = "";
		// All three inputs must be non-empty. Otherwise the URL stays "", but a WebTicket is still
		// built around the ticket.
		if (Commons.notEmpty(url, url2, domain)) {
			List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
			queryParams.add(new BasicNameValuePair("ticket", ticket));
			// url, url2 and domain are URL-encoded here. ticket and product are added as they are.
			queryParams.add(new BasicNameValuePair("url", encode(url)));
			queryParams.add(new BasicNameValuePair("url2", encode(url2)));
			queryParams.add(new BasicNameValuePair("product", NEConfig.getProduct()));
			queryParams.add(new BasicNameValuePair("domains", encode(domain)));
			urlAuthorized = UrlUtils.appendQueryParams("https://sdk.service.example/services/ticketlogin", queryParams);
		}
		webTicket = new WebTicket(ticket, urlAuthorized);
	}

	/**
	 * If encoding throws, the raw value is returned instead.
	 */
	String encode(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (Exception e) {
			return value;
		}
	}

	@Override
	public Object getExposedData(boolean forMessage) {
		return this.webTicket;
	}

	@Override
	public String toString() {
		return this.webTicket == null ? "Authorized Url failed" : this.webTicket.getRecommendUrl();
	}
}
