/*
 * Decodes an SSO token exchange response. The message is decrypted with the NEConfig key, parsed
 * as JSON into an SSOToken, and exposed to callers.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.expose.vo.SSOToken;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.json.SJson;

public class RExchangeToken extends BaseResult implements Verifiable, Exposed {

	private transient SSOToken ssoToken;

	public SSOToken getSSOToken() {
		return ssoToken;
	}

	@Override
	public void onResponseDecoded() throws URSException {
		String decrypted = CryptoUtil.decrypt(getMessage(), NEConfig.getKey());
		ssoToken = SJson.fromJson(decrypted, SSOToken.class);
	}

	@Override
	public boolean vertify() {
		// The token is valid only when it exists and both its username and its token string are
		// non-empty.
		return ssoToken != null && Commons.notEmpty(ssoToken.getUsername(), ssoToken.getToken());
	}

	@Override
	public Object getExposedData(boolean forMessage) {
		return ssoToken;
	}
}
