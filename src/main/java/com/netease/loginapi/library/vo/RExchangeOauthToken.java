/*
 * Decodes the response to a third-party token exchange. onResponseDecoded builds an OauthToken
 * from the decrypted message as JSON. The fields are crossed with their keys: result holds
 * retDesc, and msg holds the "result" value.
 */
package com.netease.loginapi.library.vo;

import android.text.TextUtils;

import com.netease.loginapi.annotation.SerializedKey;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.Verifiable;
import com.netease.loginapi.library.BaseResult;
import com.netease.loginapi.library.Exposed;
import com.netease.loginapi.util.json.SJson;

public class RExchangeOauthToken extends BaseResult implements Verifiable, Exposed {

	private transient OauthToken oauthToken;
	@SerializedKey("retDesc")
	private String result;
	@SerializedKey("result")
	private String msg;
	@SerializedKey("retCode")
	private int resultCode;

	public OauthToken getOauthToken() {
		return oauthToken;
	}

	/**
	 * getMessage and getCode are overridden so callers see the "result" value and retCode instead
	 * of the inherited values.
	 */
	@Override
	public String getMessage(){
		return msg;
	}

	@Override
	public void onResponseDecoded() throws URSException {
		// An empty retDesc counts as failure and throws IO URSException 1023 before any
		// decryption.
		if (TextUtils.isEmpty(result)){
			throw URSException.ofIO(1023, "置换三方登录token信息失败");
		}
		oauthToken = SJson.fromJson(getDecryptMessage(), OauthToken.class);
	}

	@Override
	public int getCode(){
		return resultCode;
	}

	@Override
	public boolean vertify() {
		// The result is valid only when a token was parsed and the token's own vertify check
		// passes.
		return oauthToken != null && oauthToken.vertify();
	}

	@Override
	public Object getExposedData(boolean forMessage) {
		return oauthToken;
	}
}
