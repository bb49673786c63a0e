/*
 * Signs formatted request strings with an RSA private key, and decrypts server replies that carry
 * an RSA-wrapped AES key next to AES-encrypted data. signRequest passes its text to RsaUtil.sign
 * together with the key from NEConfig. decryptResponse parses the JSON and Base64-decodes both
 * fields. It then unwraps the key through rsaDecryptKey and loadPrivateKey, and decrypts the
 * payload with that key. Every failure in the public methods is rethrown as CryptoException, so
 * callers deal with a single checked type.
 */
package com.netease.loginapi.util;

import android.util.Base64;

import com.netease.loginapi.NEConfig;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * 加解密工具
 * 
 */
public class CryptoUtil2
{

	/**
	 * 客户端加解密异常
	 * 
	 */
	public static class CryptoException extends Exception
	{
		public CryptoException()
		{
			super();
		}

		public CryptoException(String message)
		{
			super(message);
		}

		public CryptoException(String message, Throwable cause)
		{
			super(message, cause);
		}

		public CryptoException(Throwable cause)
		{
			super(cause);
		}
	}

	/**
	 * 使用RSA私钥对格式化后的请求内容生成签名
	 * 
	 * @param fmt
	 *			  请求内容的格式
	 * @param encode
	 *			  是否对内容和签名做URL编码
	 * @param args
	 *			  格式参数
	 * @return 签名
	 * @throws CryptoException
	 */
	public static String signRequest(String fmt, boolean encode, Object... args) throws CryptoException
	{
		try
		{
			// Formatting happens first, so a mismatch between fmt and args throws here and ends up
			// as CryptoException. When encode is true, the URL-encoded text is what gets signed,
			// not the raw formatted text.
			String src = String.format(fmt, args);
            if (encode) src = URLEncoder.encode(src, "utf-8");
			String result = RsaUtil.sign(NEConfig.getURSClientPrivateKey(), src);
			// The Base64 signature goes through Commons.delHiddenStr before the optional second
			// URL encoding, so the encoded value is the cleaned one.
			result = Commons.delHiddenStr(result);
            if (encode) result = URLEncoder.encode(result, "utf-8");
			return result;
		} catch (Exception e)
		{
			// Format errors, unsupported encodings and signing errors all surface here wrapped as
			// the cause.
			throw new CryptoException(e);
		}
	}

	/**
	 * Base64解码
	 */
	public static byte[] base64Decode(String str)
	{
        return Base64.decode(str, Base64.DEFAULT);
	}

	/**
	 * Base64编码
	 */
	public static String base64Encode(byte[] data)
	{
        // Base64.DEFAULT breaks its output into lines. Stripping the newline characters returns
        // the whole encoding as one line.
        return Base64.encodeToString(data, Base64.DEFAULT).replaceAll("\\\n", "");
	}

	/**
	 * 解密服务端的返回内容
	 * 
	 * @param resp
	 *			  这里传入的resp是JSON对象
	 * @return
	 * @throws CryptoException
	 */
	public static String decryptResponse(String resp) throws CryptoException
	{
		try
		{
			// 解析出rk, rdata
			JSONObject json = new JSONObject(resp);
			// getString throws JSONException when "rk" or "rdata" is absent, and the catch below
			// wraps it.
			String rk = json.getString("rk");
			String rdata = json.getString("rdata");

			// Base64解码rk, rdata
			byte[] rkBytes = base64Decode(rk);
			byte[] rdataBytes = base64Decode(rdata);

			// RSA私钥解码rk
			byte[] urskeyBytes = rsaDecryptKey(rkBytes);

			// AES解密rdata
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The unwrapped bytes are used directly as the AES key, so their length must be a
			// valid AES key size such as 16, 24 or 32 bytes.
			SecretKeySpec keySpec = new SecretKeySpec(urskeyBytes, "AES");
			// ECB mode with PKCS5 padding needs no IV, so init takes only the mode and the key.
			aes.init(Cipher.DECRYPT_MODE, keySpec);

			byte[] decryptBytes = aes.doFinal(rdataBytes);
			// The plaintext is decoded as UTF-8 whatever its original encoding.
			return new String(decryptBytes, "utf-8");
		} catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	/**
	 * 加载产品RSA私钥
	 */
	private static PrivateKey loadPrivateKey(String base64Key) throws Exception
	{
		// The key text is expected to be Base64 of a PKCS#8 DER private key.
		byte[] keyBytes = base64Decode(base64Key);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePrivate(pkcs8KeySpec);
	}

    private static byte[] rsaDecryptKey(byte[] src){
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The key is fetched from NELoginJni.getConsts and parsed again on every call; nothing
            // is cached.
            PrivateKey key = loadPrivateKey(NELoginJni.getConsts(3));
            rsa.init(Cipher.DECRYPT_MODE, key);
            return rsa.doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
