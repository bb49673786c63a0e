/*
 * Unchecked exception for encryption and decryption failures, built from a message or a cause;
 * LibraryException extends it.
 */
package com.netease.loginapi.library.exception;

/**
 * An encryption or decryption failure, for example a wrong key or a damaged cipher text.
 * Unchecked, so callers that only declare URSException can still let it pass.
 */
public class CryptoException extends RuntimeException {

    /**
     * Kept fixed so serialized forms stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
