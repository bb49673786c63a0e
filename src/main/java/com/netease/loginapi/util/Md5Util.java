/*
 * Hashes a string with MD5 and returns the 32-character lowercase hex digest, or logs the failure
 * and returns null.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.NELog;

import java.security.MessageDigest;

public class Md5Util
{
    private static final String TAG = Md5Util.class.getSimpleName();

    public static String md5(String src)
    {
        try
        {
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it. A null src throws NullPointerException, which the catch below turns into a null
            // result.
            byte[] input = src.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            messageDigest.update(input);
            // 获得摘要
            byte[] digest = messageDigest.digest();
            // 把摘要转换成十六进制的字符串形式
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                // Masking maps the signed byte to 0..255. For example, byte 0x0A gives hex "a",
                // which the check below pads to "0a".
                int val = digest[i] & 0xff;
                String hex = Integer.toHexString(val);
                if (hex.length() < 2)
                {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        }
        catch (Exception e)
        {
            NELog.e(TAG, NELog.stackWriter(e));
            return null;
        }
    }
}
