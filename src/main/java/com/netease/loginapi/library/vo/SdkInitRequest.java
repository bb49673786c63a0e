/*
 * Builds the SDK initialization request. In onPreSerialize it records the time and reads the
 * uniqueID parameter. It then creates a fresh AES key and RSA-encrypts that key, behind a random
 * 4-character prefix, with the server public key to form pinfo. Finally it appends ctt and a
 * client-key RSA signature. onSerialized then reorders the serialized pairs as product, pinfo,
 * params. The timestamp and uniqueId fields carry values from onPreSerialize into buildSign, so
 * they must be set before the signature is built.
 */
package com.netease.loginapi.library.vo;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.library.RequestParams;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.CryptoUtil;
import com.netease.loginapi.util.RsaUtil;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.SerializeCallback;
import com.netease.urs.android.http.utils.parameter.annotation.ParameterName;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class SdkInitRequest extends RequestParams implements SerializeCallback {

	@ParameterName(value = "product")
	private String productName;
	@ParameterName(value = "pinfo")
	private String pinfo; // 加密数据
	/**
	 * The same value is sent as ctt and signed, so the server can check both against each other.
	 */
	private transient long timestamp; // ctt参数控制
	/**
	 * Read from the uniqueID parameter and used only inside the signature.
	 */
	private transient String uniqueId; // 用于签名

	public SdkInitRequest() {
		super(true);
		disableIDCheck().setId(null); // init不需要ID
	}

	@Override
	public void onPreSerialize() {
		// Fails with 2030 before any key is generated when the new init has already been done.
		if (NEConfig.checkIfInit(NEConfig.NEW_INIT_WAY)) {
			throw URSException.ofRuntime(2030, "已经初始化");
		}
		timestamp = System.currentTimeMillis();
		uniqueId = queryParam("uniqueID");
		try {
			// Must precede buildPinfo, which embeds getAesKey() in the encrypted payload.
			setAesKey(CryptoUtil.generateKey());
			productName = NEConfig.getProduct();
			pinfo = buildPinfo();
			appendParameter("ctt", timestamp);
			appendParameter("sign", buildSign());
		} catch (Exception e) {
			// Any failure in key generation, encryption or signing becomes IO error 1006 carrying
			// the cause message.
			throw URSException.ofIO(1006, "无法创建用于SDK初始化接口的参数:" + e.getMessage());
		}
	}

	/**
	 * Concatenates the fields with no separator, e.g. product "p", version "1", uniqueId "u",
	 * timestamp 1000 give "p1u1000". It signs that string with the client private key, applies
	 * delHiddenStr, then URL-encodes the result as UTF-8.
	 */
	private String buildSign() throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append(productName);
		sb.append(NEConfig.SDK_VERSION);
		sb.append(uniqueId);
		sb.append(timestamp);
		return URLEncoder.encode(Commons.delHiddenStr(RsaUtil.sign(
				NEConfig.getURSClientPrivateKey(), sb.toString())), "utf-8");
	}

	private String buildPinfo() throws Exception {
		String randomStr = randomString(4); // 4长度随机前缀
		// getBytes() uses the platform default charset, so prefix characters above 127 may take
		// more than one byte.
		String content = randomStr + getAesKey();
		return Commons.delHiddenStr(RsaUtil.encryptWithPublicKey(
				content.getBytes(), NEConfig.getURSServerPublicKey()));
	}

	private String randomString(int length) {
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < length; i++) {
			// nextInt(255) yields codes 0 to 254, so the prefix can include control and non-ASCII
			// characters.
			char randomChar = (char) random.nextInt(255);
			sb.append(randomChar);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("product").append(":").append(productName).append("\n");
		sb.append("pinfo").append(pinfo).append("\n");
		sb.append(super.toString());
		return sb.toString();
	}

	@Override
	public List<NameValuePair> onSerialized(List<NameValuePair> params) {
		final String[] orders = new String[] { "product", "pinfo", "params" };
		Collections.sort(params, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair lhs, NameValuePair rhs) {
				// Pairs are ordered by their position in orders, compared by subtracting the
				// indexes.
				return Commons.indexInArray(orders, lhs.getName())
						- Commons.indexInArray(orders, rhs.getName());
			}
		});
		return params;
	}

}
