/*
 * Stores SDK settings and login state in a private SharedPreferences file, mirrored by an
 * in-memory map that reads check first. putValue encrypts keys in ENCRYPTED_KEYS with the SDK
 * core's key before caching and writing them, and getValue decrypts them on each read. The init
 * markers (init way, id, key) decide through checkIfInit whether initialisation has run.
 * clearLoginData, resetInitState and reset remove groups of keys from both stores. Every
 * preference access needs SdkCore to hold a context, and encrypted keys also need its key.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.CryptoUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class NEConfig {

	public static final String SDK_VERSION = "2.1.5.0";
	public static final int SDK_VERSION_CODE = 17071801;
	public static boolean SDK_DEBUG = false;
	public static boolean SDK_LOCATE = false;
	public static final int OLD_INIT_WAY = 1;
	public static final int NEW_INIT_WAY = 2;

	/**
	 * Holds values in their stored form, so encrypted keys sit here encrypted; coordinates live
	 * only here and are lost when the process ends.
	 */
	private static final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
	private static final String TAG = NEConfig.class.getSimpleName();
	private static final String PREFS_NAME = "NELoginConfig";
	private static final String KEY_PRODUCT = "product";
	private static final String KEY_SERVER_PUBLIC_KEY = "server_public_key";
	private static final String KEY_CLIENT_PRIVATE_KEY = "client_private_key";
	private static final String KEY_ID = "id";
	private static final String KEY_KEY = "key";
	private static final String KEY_APPSID = "appsid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_FLAG_PASS = "flag_pass";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_SSN = "ssn";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_ACCOUNT_TYPE = "_k_accounttype";
	private static final String KEY_INIT_WAY = "init_way";
	private static final String KEY_LONGITUDE = "_key_longitude";
	private static final String KEY_LATITUDE = "_key_latitude";
	
	public static String HOST = "http://auth.service.example";
	public static boolean https() {
		return true;
	}
	public static String HTTPS_HOST = "https://auth.service.example";
	
	/**
	 * Keys outside ENCRYPTED_KEYS, such as access token, mobile and account type, are written as
	 * given; username is in both lists, so it is encrypted on write, yet a failed decryption still
	 * returns its raw text.
	 */
	static final String[] PLAIN_KEYS = { KEY_USERNAME };
	static final String[] ENCRYPTED_KEYS = { KEY_ID, KEY_KEY, KEY_APPSID, KEY_TOKEN, KEY_SERVER_PUBLIC_KEY, KEY_CLIENT_PRIVATE_KEY,
			KEY_SSN, KEY_USERNAME };

	public static void setCoordinates(double longitude, double latitude) {
		cache.put(KEY_LONGITUDE, longitude);
		cache.put(KEY_LATITUDE, latitude);
	}

	/**
	 * Returns null until setCoordinates runs in this process, since coordinates are never
	 * persisted.
	 */
	public static Double getLongitude() {
		Object val = cache.get(KEY_LONGITUDE);
		return val == null ? null : (Double) val;
	}

	public static Double getLatitude() {
		Object val = cache.get(KEY_LATITUDE);
		return val == null ? null : (Double) val;
	}

	public static void openSdkDebug() {
		SDK_DEBUG = true;
	}
	
	/**
	 * Both hosts get the same string, so HOST and HTTPS_HOST no longer differ in scheme.
	 */
	public static void setHost(String host) {
		HOST = host;
		HTTPS_HOST = host;
	}

	/**
	 * Disable the locating operation;
	 */
	@Deprecated
	public static void closeSdkLocation() {
		SDK_LOCATE = false;
	}

	@Deprecated
	public static boolean needMobInit() {
		// True when either id or key is null; unlike checkIfInit it ignores the init way and
		// treats an empty string as present.
		return getValue(KEY_ID) == null || getValue(KEY_KEY) == null;
	}

	public static void newInitDone() {
		putValue(KEY_INIT_WAY, String.valueOf(NEW_INIT_WAY));
	}

	public static void oldInitDone() {
		putValue(KEY_INIT_WAY, String.valueOf(OLD_INIT_WAY));
	}

	/**
	 * Passes 0 as the fallback to Commons.asInt, a value that matches neither OLD_INIT_WAY nor
	 * NEW_INIT_WAY.
	 */
	public static int getInitWay() {
		return Commons.asInt(getValue(KEY_INIT_WAY), 0);
	}

	/**
	 * Example: after newInitDone stores "2", checkIfInit(NEW_INIT_WAY) is true only if id and key
	 * are non-empty, and checkIfInit(OLD_INIT_WAY) is false whatever they hold.
	 */
	public static boolean checkIfInit(int way) {
		return getInitWay() == way && !TextUtils.isEmpty(getValue(KEY_ID)) && !TextUtils.isEmpty(getValue(KEY_KEY));
	}

	static String blankValue(String keyName) {
		return "";
	}

	public static String getDeviceId() {
		return getValue(KEY_DEVICE_ID);
	}

	public static void setProduct(String product) {
		putValue(KEY_PRODUCT, product);
	}

	public static String getProduct() {
		return getValue(KEY_PRODUCT);
	}

	public static void setURSServerPublicKey(String serverPublicKey) {
		putValue(KEY_SERVER_PUBLIC_KEY, serverPublicKey);
	}

	public static String getURSServerPublicKey() {
		return getValue(KEY_SERVER_PUBLIC_KEY);
	}

	public static void setURSClientPrivateKey(String clientPrivateKey) {
		putValue(KEY_CLIENT_PRIVATE_KEY, clientPrivateKey);
	}

	public static String getURSClientPrivateKey() {
		return getValue(KEY_CLIENT_PRIVATE_KEY);
	}

	public static void setAccountType(LoginOptions.AccountType accountType) {
		putValue(KEY_ACCOUNT_TYPE, accountType.code + "");
	}

	/**
	 * An absent or empty value gives UNKNOWN; otherwise the decimal code written by setAccountType
	 * is mapped back through AccountType.from.
	 */
	public static LoginOptions.AccountType getAccountType() {
		String val = getValue(KEY_ACCOUNT_TYPE);
		if (TextUtils.isEmpty(val))
			return LoginOptions.AccountType.UNKNOWN;
		return LoginOptions.AccountType.from(Commons.asInt(val, 0));
	}

	public static void setId(String id) {
		putValue(KEY_ID, id);
	}

	public static String getId() {
		return getValue(KEY_ID);
	}

	public static void setKey(String key) {
		putValue(KEY_KEY, key);
	}

	public static String getKey() {
		return getValue(KEY_KEY);
	}

	public static void setAppsid(String appsid) {
		putValue(KEY_APPSID, appsid);
	}

	public static String getAppsid() {
		return getValue(KEY_APPSID);
	}

	/**
	 * getAppsid returns null both when nothing is stored and when decryption fails, so either case
	 * makes this false.
	 */
	public static boolean canRequestSmsLogin() {
		return (getAppsid() == null) ? false : true;
	}

	public static void setUserName(String userName) {
		putValue(KEY_USERNAME, userName);
	}

	public static String getUserName() {
		return getValue(KEY_USERNAME);
	}

	public static void setToken(String token) {
		putValue(KEY_TOKEN, token);
	}

	public static String getToken() {
		return getValue(KEY_TOKEN);
	}

	public static void setMobile(String mobileNumber) {
		// Null is dropped here, so the number stored before stays.
		if (mobileNumber == null) {
			NELog.d(TAG, "mobileNumber null");
			return;
		}
		putValue(KEY_MOBILE, mobileNumber);
	}

	public static String getMobile() {
		return getValue(KEY_MOBILE);
	}

	public static void setFlagPass(String flagPass) {
		putValue(KEY_FLAG_PASS, flagPass);
	}

	public static String getFlagPass() {
		return getValue(KEY_FLAG_PASS);
	}

	public static void setSSN(String ssn) {
		putValue(KEY_SSN, ssn);
	}

	public static String getSSN() {
		return getValue(KEY_SSN);
	}

	/**
	 * If encryption throws, the method logs and returns before touching the cache or preferences,
	 * so the previous value stays readable.
	 */
	private static void putValue(String key, String rawValue) {
		SharedPreferences.Editor editor = prefs().edit();
		String value = null;
		if (isEncryptedKey(key)) {
			try {
				value = CryptoUtil.encrypt(rawValue, SdkCore.getInstance().getKey());
			} catch (Exception e) {
				NELog.e(TAG, "store " + key + " fail: " + NELog.stackWriter(e));
				return;
			}
		} else {
			value = rawValue;
		}
		// The cache is updated before the preference write completes, so reads in this process see
		// the new value at once.
		// A null value is removed, as putString does with it, because ConcurrentHashMap rejects null.
		if (value == null) {
			cache.remove(key);
		} else {
			cache.put(key, value);
		}
		editor.putString(key, value);
		commitEditor(editor);
	}

	private static boolean commitEditor(SharedPreferences.Editor editor) {
		// On API 9 and later apply writes in the background and true is returned without knowing
		// the disk result; older releases block on commit and report it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
			return true;
		}
		return editor.commit();
	}

	/**
	 * Reads the cache first and falls back to preferences without filling the cache. For an
	 * encrypted key an empty SDK key throws, text that is not all hex digits is returned as
	 * stored, and hex text is decrypted; any other failure leaves null.
	 */
	static String getValue(String key) {
		String ret = null;
		Object cachedVal = cache.get(key);
		String val = cachedVal != null ? cachedVal.toString() : prefs().getString(key, null);
		if (val != null) {
			if (isEncryptedKey(key)) {
				try {
					String aesKey = SdkCore.getInstance().getKey();
					if (TextUtils.isEmpty(aesKey)) {
						throw URSException.ofRuntime(-1, "AES KEY IS EMPTY");
					}
					if (!isHexString(val)) {
						// 忽略未加密的信息
						return val;
					}
					ret = CryptoUtil.decrypt(val, aesKey);
				} catch (CryptoException e) {
					// 解密失败时，明文存储的键返回原值
					return Commons.inArray(key, PLAIN_KEYS) ? val : null;
				} catch (URSException e) {
					throw e; // avoid catching
				} catch (Exception e) {
					// ignore
				}
			} else {
				ret = val;
			}
		}
		return ret;
	}

	private static boolean isHexString(String text) {
		try {
			// matches requires the whole text to be hex digits, so "0a1F" passes and "0a1G" does
			// not.
			return Pattern.compile("([0-9a-fA-F])+").matcher(text).matches();
		} catch (Throwable t) {
			return true; // by default
		}
	}

	/**
	 * Cache entries are dropped only when the commit reports success, so after a failed commit,
	 * reads in this process still see the old values.
	 */
	private static boolean removeKeys(SharedPreferences preferences, String... keys) {
		boolean success;
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		if (success = commitEditor(editor)) {
			for (String key : keys) {
				cache.remove(key);
			}
		}
		return success;
	}

	/**
	 * Looked up again on each access, so SdkCore must already hold a context.
	 */
	static SharedPreferences prefs() {
		return SdkCore.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static boolean isEncryptedKey(String key) {
		return Commons.inArray(key, ENCRYPTED_KEYS);
	}

	/**
	 * Removes the signed-in user's state; init markers, key pair, product, access token, account
	 * type and device id are kept.
	 */
	public static void clearLoginData() {
		removeKeys(prefs(), KEY_APPSID, KEY_TOKEN, KEY_MOBILE, KEY_FLAG_PASS, KEY_USERNAME, KEY_SSN);
	}

	public static boolean canRequestCheckToken() {
		return (getToken() == null) ? false : true;
	}

	/**
	 * A flag pass of "0" allows setting a password and "1" allows changing it; null or any other
	 * value makes both checks false.
	 */
	public static boolean canRequestSetPasswd() {
		String flagPass;
		if ((flagPass = getFlagPass()) == null)
			return false;
		else
			return (flagPass.equals("0")) ? true : false;
	}

	public static boolean canRequestChangePasswd() {
		String flagPass;
		if ((flagPass = getFlagPass()) == null)
			return false;
		else
			return (flagPass.equals("1")) ? true : false;
	}

	public static void setAccessToken(String accessToken) {
		putValue(KEY_ACCESS_TOKEN, accessToken);
	}

	public static String getAccessToken() {
		return getValue(KEY_ACCESS_TOKEN);
	}

	/**
	 * Clears the product, the key pair, the init markers and the key store entry named by
	 * KeyManager2, then the login data; access token, account type and device id survive.
	 */
	public static void reset() {
		removeKeys(prefs(), KEY_PRODUCT, KEY_CLIENT_PRIVATE_KEY, KEY_SERVER_PUBLIC_KEY, KEY_INIT_WAY, KEY_ID, KEY_KEY,
				KeyManager2.RANDOM_KEY_STORE_NAME);
		clearLoginData();
	}

	/**
	 * Only the init markers go, so checkIfInit turns false for either way while login data stays.
	 */
	public static void resetInitState() {
		removeKeys(prefs(), KEY_INIT_WAY, KEY_ID, KEY_KEY);
	}

}
