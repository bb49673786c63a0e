/*
 * A single static helper that turns hex cipher text back into a string using a hex key. It uses
 * constants fetched from NELoginJni and bytes converted by CryptoUtil.hexToBytes.
 */
package com.netease.loginapi.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the stored random AES key. Same cipher as {@link CryptoUtil}: the algorithm and
 * transformation come from NELoginJni.getConsts(4) and getConsts(5), and the key and cipher text
 * are hex strings. The key here is the hex digest that KeyManager2 makes of the public key.
 */
public class KeyCipher {

    /**
     * Returns the UTF-8 plain text, or null when the key or cipher text is empty or decryption
     * fails (for example with a wrong key).
     */
    public static String decrypt(String cipherText, String key) {
        // Null or empty inputs return early, so the native constants are not fetched at all.
        if (cipherText == null || cipherText.length() == 0 || key == null || key.length() == 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(NELoginJni.getConsts(5));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtil.hexToBytes(key),
                    NELoginJni.getConsts(4)));
            byte[] plain = cipher.doFinal(CryptoUtil.hexToBytes(cipherText));
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            // Any failure is logged as a short trace through Trace.p, which prints only in debug,
            // and ends as the same null an empty input gives.
            Trace.p(KeyCipher.class, Trace.simpleStackTrace(e));
        }
        return null;
    }
}
