/*
 * Builds a login request from a scanned QR URL. The scan result, a token and an optflag are stored
 * as constructor args and read back by index in onPreSerialize. The URL host must be in
 * allowedHosts. The query's p and u values are sent as product and uuid. The token is sent only
 * when optflag is not OPT_FLAG_NONE.
 */
package com.netease.loginapi.library.vo.export;

import android.text.TextUtils;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.DeviceUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class QrLoginRequest extends RequestParams {
	private static final String[] allowedHosts = new String[]{"login.example"};
	private static final int forbiddenErrorCode = 501;
	public static final int OPT_FLAG_NONE = -1;
	public static final int AUTH_FLAG_DEFAULT = 0;
	public static final int OPT_FLAG_QR = 9;


	public QrLoginRequest(String scanResult, String token, int optflag) {
		// Stored as index 0 scanResult, 1 token, 2 optflag; the getArg indexes in onPreSerialize
		// depend on this order.
		saveConstructArgs(scanResult, token, optflag);
	}

	@Override
	public void onPreSerialize() {
		super.onPreSerialize();
		// 检测参数是否有效
		String scanResult = (String) getArg(0);
		String token = (String) getArg(1);
		int optflag = (Integer) getArg(2);
		Map<String, String> values = parseQrUrl(scanResult);
		// A null query map is reported as an invalid parameter together with the raw scan result.
		if (values == null) {
			tellInvalidParam("Resolve QR Result Failed:" + scanResult);
		}
		String product = values.get("p");
		String uuid = values.get("u");
		if (!Commons.notEmpty(product, uuid)) {
			tellInvalidParam("QR Scan result invalid:" + scanResult);
		}
		if (TextUtils.isEmpty(scanResult)) {
			tellInvalidParam("QR Scan result invalid");
		}
		// For example, optflag 9 (OPT_FLAG_QR) needs a non-empty token, while -1 skips the token
		// entirely.
		if (optflag != OPT_FLAG_NONE) {
			if (TextUtils.isEmpty(token)) {
				tellInvalidParam("Token invalid");
			}
			appendParameter("token", token);
		}
		String ip = DeviceUtil.getIpAddress2(URSdk.getContext());
		appendParameter("authflag", AUTH_FLAG_DEFAULT);
		appendParameter("product", product);
		appendParameter("uuid", uuid);
		appendParameter("userip", ip);
		appendParameter("optflag", optflag);
	}


	private Map<String, String> parseQrUrl(String scanResult) {
		if (TextUtils.isEmpty(scanResult)) {
			tellInvalidParam("QR Scan Result Invalid");
		}

		String params = null;
		try {
			URL url = new URL(scanResult);
			// A host outside the list gives business error 501; an unparsable URL gives IO error
			// 1001.
			if (!Commons.inArray(url.getHost(), allowedHosts)) {
				throw URSException.ofBisuness(forbiddenErrorCode, "Forbidden url");
			}
			params = url.getQuery();
		}catch (MalformedURLException e){
			throw URSException.ofIO(1001, "Forbidden url");
		}
		return Commons.parseURLQueryParam(params);
	}
}
