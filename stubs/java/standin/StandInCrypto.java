/*
 * Part of a stand-in for the sign-in service the SDK talks to, which cannot be had here; this is
 * not the real service. The cipher helpers of the stand-in, made with the JDK only and kept
 * byte-compatible with the SDK's CryptoUtil (AES, hex) and RsaUtil (RSA keys as hex of their
 * X.509 / PKCS#8 encodings, RSA cipher text and SHA256withRSA signatures as base64).
 */
package standin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class StandInCrypto {

    /** What the native stand-in answers for getConsts(4) and getConsts(5): CryptoUtil's cipher. */
    static final String AES_ALGORITHM = "AES";
    static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    /** The JDK name of RsaUtil's "RSA/None/PKCS1Padding". */
    static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** RsaUtil.sign and RsaUtil.verifySignature. */
    static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    static final SecureRandom RANDOM = new SecureRandom();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StandInCrypto() {
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }

    static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Random bytes as lowercase hex: 16 bytes give a 128-bit AES key in CryptoUtil's form. */
    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String newAesKey() {
        return randomHex(16);
    }

    /** As CryptoUtil.encrypt: hex cipher text of the text (UTF-8, which CryptoUtil.decrypt reads). */
    static String aesEncrypt(String plain, String keyHex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(unhex(keyHex), AES_ALGORITHM));
        return hex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** As CryptoUtil.decrypt: hex cipher text to UTF-8 text. */
    static String aesDecrypt(String cipherHex, String keyHex) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(unhex(keyHex), AES_ALGORITHM));
        return new String(cipher.doFinal(unhex(cipherHex)), StandardCharsets.UTF_8);
    }

    static KeyPair newRsaKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, RANDOM);
        return generator.generateKeyPair();
    }

    /** Hex of the X.509 (public) or PKCS#8 (private) encoding, as RsaUtil reads keys. */
    static String keyHex(java.security.Key key) {
        return hex(key.getEncoded());
    }

    static PublicKey publicKey(String hex) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(unhex(hex)));
    }

    static PrivateKey privateKey(String hex) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(unhex(hex)));
    }

    /** As RsaUtil.encryptWithPublicKey: base64 of the RSA cipher text (read by decryptWithPrivateKey). */
    static String rsaEncrypt(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(data));
    }

    /** Reads what RsaUtil.encryptWithPublicKey wrote (base64, line breaks allowed). */
    static byte[] rsaDecrypt(String base64, PrivateKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
    }

    /** As RsaUtil.sign: base64 signature over the text's bytes in the platform charset. */
    static String sign(PrivateKey key, String text) throws GeneralSecurityException {
        Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
        s.initSign(key);
        s.update(text.getBytes(Charset.defaultCharset()));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    /** As RsaUtil.verifySignature; false for any malformed input. */
    static boolean verify(PublicKey key, String base64Sign, String text) {
        try {
            Signature s = Signature.getInstance(SIGNATURE_ALGORITHM);
            s.initVerify(key);
            s.update(text.getBytes(Charset.defaultCharset()));
            return s.verify(Base64.getMimeDecoder().decode(base64Sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** As Md5Util.md5: lowercase hex MD5 of the text's bytes in the platform charset. */
    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.defaultCharset())));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
