/*
 * RSA helpers that take keys as hex-encoded DER: X.509 public keys for encryption and
 * verification, and PKCS#8 private keys for decryption and signing. Ciphertexts and signatures are
 * exchanged as Base64. generateKeyPair produces keys in that same hex format through bytesToHex,
 * and hexToBytes turns them back, so its output feeds the other methods directly. sign and
 * verifySignature catch every failure and return null or false, while the encrypt and decrypt
 * methods let exceptions propagate. Two helpers write a string or a byte array to a file.
 */
package com.netease.loginapi.util;

import android.util.Base64;

import com.netease.loginapi.NELog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil
{
    private static final String TAG = "NetEaseSignUtil";

    // for hex
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * The key is trimmed before hex decoding so surrounding whitespace or a trailing newline does
     * not shift the character pairs.
     */
    public static String encryptWithPublicKey(byte[] src, String publicKey) throws Exception
    {
        // 解码公钥
        byte[] keyBytes = hexToBytes(publicKey.trim());
        // 取公钥匙对象
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // PKCS#1 v1.5 padding limits src to the key size minus 11 bytes, for example 117 bytes
        // with a 1024-bit key. Longer input throws.
        byte[] dest = cipher.doFinal(src);
        // Base64.DEFAULT output contains line breaks; CryptoUtil2.base64Encode removes them but
        // this method does not.
        return Base64.encodeToString(dest, Base64.DEFAULT);
    }

    public static String decryptWithPrivateKey(String base64Content, String privKey) throws Exception
    {
        byte[] data = Base64.decode(base64Content, Base64.DEFAULT);

        // 解码私钥
        byte[] keyBytes = hexToBytes(privKey.trim());
        // 取私钥匙对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        byte[] dest = cipher.doFinal(data);
        // The plaintext is decoded with the platform default charset.
        return new String(dest);
    }

    /**
     * 使用RSA算法，对指定内容签名
     * 
     * @param privKey
     *            十六进制的RSA私钥
     * @param text
     *            待签名的内容
     * 
     * @return Base64后的签名，失败时为null
     */
    public static String sign(String privKey, String text)
    {
        try
        {
            // The signature algorithm is SHA-256 with RSA PKCS#1 v1.5, and verifySignature uses
            // the same.
            Signature signature = Signature.getInstance("SHA256withRSA");
            // 解码私钥
            byte[] keyBytes = hexToBytes(privKey.trim());
            // 取私钥匙对象
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            signature.initSign((RSAPrivateKey) keyFactory.generatePrivate(pkcs8KeySpec));
            // getBytes uses the platform default charset, so the signer and the verifier must
            // produce the same bytes for the same text.
            signature.update(text.getBytes());
            byte[] signedByte = signature.sign();
            // The Base64.DEFAULT result contains newline characters, and callers needing a single
            // line must strip them.
            return Base64.encodeToString(signedByte, Base64.DEFAULT);
        }
        catch (Exception e)
        {

        }
        return null;
    }

    /**
     * 使用RSA算法，校验指定内容的签名
     * 
     * @param publicKey
     *            十六进制的RSA公钥
     * @param sig
     *            Base64后的签名
     * @param text
     *            待签名的内容
     * 
     * @return 签名是否有效
     */
    public static boolean verifySignature(String publicKey, String sig, String text)
    {
        boolean valid = false;
        try
        {
            Signature signature = Signature.getInstance("SHA256withRSA");
            // 解码公钥
            byte[] keyBytes = hexToBytes(publicKey.trim());
            // 取公钥匙对象
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            // The key factory is requested from the "BC" provider by name. If that provider is
            // missing, the NoSuchProviderException is caught and the result is false.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");

            RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
            signature.initVerify(pubKey);
            signature.update(text.getBytes());
            // Malformed Base64 in sig throws IllegalArgumentException, which is caught, so the
            // signature reads as invalid.
            valid = signature.verify(Base64.decode(sig, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            NELog.e(TAG, NELog.stackWriter(e));
        }
        return valid;
    }

    /**
     * 随机生成一对RSA密钥，返回的String[]共两个元素，前者是公钥，后者是私钥。
     * 
     * @return
     */
    public static String[] generateKeyPair()
    {
        String pubKey = null, priKey = null;
        try
        {
            KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");
            SecureRandom random;
            random = new SecureRandom();
            // Each call draws a fresh 1024-bit key pair from a new SecureRandom.
            keygen.initialize(1024, random);
            KeyPair keyPair = keygen.genKeyPair();
            PublicKey publicKey = keyPair.getPublic();
            PrivateKey privateKey = keyPair.getPrivate();

            // getEncoded yields X.509 DER for the public key and PKCS#8 DER for the private key,
            // which are the formats the other methods parse after hexToBytes.
            pubKey = bytesToHex(publicKey.getEncoded());
            priKey = bytesToHex(privateKey.getEncoded());
            return new String[] { pubKey, priKey };
        }
        catch (Exception e)
        {
        }
        return null;
    }

    public static void writeStringToFile(String content, String toFile) throws Exception
    {
        // FileWriter overwrites the file and writes with the platform default charset.
        FileWriter fileWriter = new FileWriter(toFile);
        fileWriter.write(content);
        fileWriter.flush();
        fileWriter.close();
    }

    public static void writeBytesToFile(byte[] data, String destFile) throws Exception
    {
        InputStream inputStream = new ByteArrayInputStream(data);
        File toFile = new File(destFile);
        // Missing parent directories are created first, so a nested destination path works.
        if (toFile.getParentFile() != null && !toFile.getParentFile().exists())
            toFile.getParentFile().mkdirs();
        OutputStream outputStream = new FileOutputStream(toFile);
        byte[] buffer = new byte[512];
        int len = 0;

        // Data is copied in 512-byte chunks, and each chunk is flushed.
        while ((len = inputStream.read(buffer)) != -1)
        {
            outputStream.write(buffer, 0, len);
            outputStream.flush();
        }
        outputStream.close();
        inputStream.close();
    }

    /**
     * Convert bytes array to HEX string.
     */
    private static final String bytesToHex(byte[] bytes)
    {
        StringBuffer hex = new StringBuffer(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++)
        {
            // The byte is sign-extended to int before the shift, and & 0x0f keeps only the high
            // nibble. For byte 0xAB, the high nibble gives 'a' and the low nibble below gives 'b',
            // so the output is "ab".
            int nibble = bytes[i] >>> 4 & 0x0f;
            hex.append(HEX_DIGITS[nibble]);

            nibble = bytes[i] & 0x0f;
            hex.append(HEX_DIGITS[nibble]);
        }
        return hex.toString();
    }

    /**
     * Convert HEX string to bytes array
     * 
     * @param str
     * @return
     */
    public static final byte[] hexToBytes(String str)
    {
        // The output has length / 2 bytes, so an odd final character is ignored. Each pair is
        // parsed in base 16 in either case, so "0aFF" gives {0x0A, -1}. A non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[str.length() / 2];

        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
