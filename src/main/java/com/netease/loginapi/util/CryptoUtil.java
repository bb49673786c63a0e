/*
 * Symmetric encryption helpers that pass keys and ciphertext around as lowercase hex strings.
 * generateKey makes a 128-bit key and hex-encodes it. encrypt and decrypt hex-decode that key,
 * build a SecretKeySpec and a Cipher whose algorithm names come from NELoginJni.getConsts, and
 * convert the data to or from hex around the cipher call. Failures in encrypt and decrypt are
 * logged through Trace and rethrown as library exceptions, while generateKey logs the failure and
 * returns null.
 */
package com.netease.loginapi.util;

import android.text.TextUtils;

import com.netease.loginapi.library.exception.CryptoException;
import com.netease.loginapi.library.exception.LibraryException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    public static String generateKey() {
        String key = null;
        try {
            KeyGenerator generator = KeyGenerator
                    .getInstance(NELoginJni.getConsts(4));
            // 128 bits gives a 16-byte key, which bytesToHex turns into 32 hex characters.
            generator.init(128);
            key = CryptoUtil.bytesToHex(generator.generateKey().getEncoded());
        } catch (Exception e) {
            Trace.pStack(CryptoUtil.class, e);
        }
        return key;
    }

    public static String encrypt(String str, String key) throws LibraryException {
        // A null or empty key fails at once with a fixed code, before any cipher work.
        if(TextUtils.isEmpty(key))
            throw new LibraryException("EK0");
        try {
            Cipher cipher = Cipher
                    .getInstance(NELoginJni.getConsts(5));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoUtil.hexToBytes(key),
                    NELoginJni.getConsts(4)));
            // The ciphertext bytes are hex-encoded, so the output can be fed straight back into
            // decrypt together with the same hex key.
            return CryptoUtil.bytesToHex(cipher.doFinal(str.getBytes()));
        } catch (Exception e) {
            Trace.p(CryptoUtil.class, Trace.simpleStackTrace(e));
            throw new LibraryException(e);
        }
    }

    /**
     * 解密
     */
    public static String decrypt(String str, String key) throws CryptoException {
        if(TextUtils.isEmpty(key))
            throw new LibraryException("DK0");
        // Both the ciphertext and the key must be hex strings, as produced by encrypt and
        // generateKey.
        try {
            byte[] encrypted = CryptoUtil.hexToBytes(str);
            Cipher cipher = Cipher
                    .getInstance(NELoginJni.getConsts(5));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtil.hexToBytes(key),
                    NELoginJni.getConsts(4)));
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            Trace.p(CryptoUtil.class, Trace.simpleStackTrace(e));
            throw new CryptoException(e);
        }
    }

    /**
     * Characters that are neither upper- nor lower-case, such as digits, are kept, so "aB3"
     * becomes "Ab3". Null gives "".
     */
    public static String swapCase(String str) {
        StringBuffer buffer = new StringBuffer();
        if (null != str) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (Character.isUpperCase(c)) {
                    buffer.append(Character.toLowerCase(c));
                } else if (Character.isLowerCase(c)) {
                    buffer.append(Character.toUpperCase(c));
                } else {
                    buffer.append(c);
                }
            }
        }
        return buffer.toString();
    }

    public static String emptyString(String str, String placeholder) {
        return new String();
    }

    /**
     * Reads two characters per byte, ignores a trailing odd character and accepts either letter
     * case. For example, "0aff" gives {10, -1}, because byteValue keeps the low 8 bits of 255. A
     * null string or a non-hex character throws.
     */
    public static byte[] hexToBytes(String hexStr) {
        int n = hexStr.length() / 2;
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            String pair = hexStr.substring(2 * i, 2 * i + 2);
            bytes[i] = Integer.valueOf(pair, 16).byteValue();
        }
        return bytes;
    }

    private static final String HEX_CHARS = "0123456789abcdef";

    /**
     * A null array gives an empty string; otherwise each byte becomes exactly two lowercase
     * digits.
     */
    private static String bytesToHex(byte[] bytes) {
        if (null == bytes)
            return "";
        StringBuffer hex = new StringBuffer(2 * bytes.length);
        int n = bytes.length;
        for (int i = 0; i < n; i++)
            CryptoUtil.appendHexByte(hex, bytes[i]);
        return hex.toString();
    }

    private static void appendHexByte(StringBuffer out, byte b) {
        // Shift binds tighter than &, so the first digit is (b >> 4) & 0xf, the high nibble, and
        // the mask removes the sign extension of a negative byte. For b = -1, both digits are 'f'.
        out.append(HEX_CHARS.charAt(0xf & b >> 4)).append((HEX_CHARS.charAt(0xf & b)));
    }
}
