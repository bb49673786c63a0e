/*
 * Holds the AES key for the SDK. The key starts as a constant read from native code. initAesKey
 * replaces it only when NEConfig preferences hold a stored random key; that key is decrypted with
 * a hex digest of the server public key. With no stored key the constant is kept, and every
 * failure surfaces as SDKInitException.
 */
package com.netease.loginapi;

import android.content.Context;
import android.text.TextUtils;

import com.netease.loginapi.expose.SDKInitException;
import com.netease.loginapi.util.KeyCipher;
import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.Trace;

import java.security.MessageDigest;

class KeyManager2 {
    /**
     * Preference name that holds the encrypted random key.
     */
    static final String RANDOM_KEY_STORE_NAME = "URSRSK_" + 0;
    private String aesKey = NELoginJni.getConsts(2);

    KeyManager2() throws SDKInitException {
    }

    void initAesKey(Context context, String pubKey4Ek) throws SDKInitException {
        try {
            // A null or empty value means the random-key strategy is off, so the native constant
            // stays as the key.
            String rskey = NEConfig.prefs().getString(RANDOM_KEY_STORE_NAME, null);
            if (!TextUtils.isEmpty(rskey)) {
                String ekey = digestHex(pubKey4Ek);
                if (TextUtils.isEmpty(ekey)) {
                    //随机密钥存在，ekey为空会导致密钥通路问题
                    throw new SDKInitException("KM init failed with ekey exist (MDLE_" + (ekey == null ? "NULL" : ekey.length()) + ")");
                }
                //启用了随机密钥策略
                String randomAesKey = KeyCipher.decrypt(rskey, ekey);
                if (TextUtils.isEmpty(randomAesKey)) {
                    throw new SDKInitException("KM init failed (INVALID EKEY)");
                } else {
                    aesKey = randomAesKey;
                    Trace.p(getClass(), "使用随机AES Key");
                }
            } else {
                //未启用随机密钥策略，使用静态密钥
                Trace.p(getClass(), "使用固定AES Key");
            }
        } catch (Exception e) {
            // This catch also wraps the SDKInitExceptions thrown above, so callers get "KM init
            // failed" with the specific one as its cause.
            throw new SDKInitException("KM init failed", e);
        }
    }

    /**
     * Returns the digest as lowercase hex, two characters per byte, or null on any exception, such
     * as null content. Example: byte 0x0A gives b = 10, which is below 16, so "0" and then "a" are
     * appended, giving "0a".
     */
    private String digestHex(String content) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(NELoginJni.getConsts(6));
            byte digest[] = messageDigest.digest(content.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                int b = (0xff & (int) digest[i]);
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();
        } catch (Exception e) {
        }
        return null;
    }

    String getAesKey() {
        return aesKey;
    }
}
