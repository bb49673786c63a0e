/*
 * Narrower unchecked exception for failures inside the crypto library. It adds nothing to
 * CryptoException but its type, so a catch can tell the two apart.
 */
package com.netease.loginapi.library.exception;

/**
 * A failure inside the SDK's crypto library, such as a missing key ("EK0", "DK0") or a cipher
 * that cannot be set up. It is a {@link CryptoException}, so a catch of that type covers it too.
 */
public class LibraryException extends CryptoException {

    private static final long serialVersionUID = 1L;

    public LibraryException(String message) {
        super(message);
    }

    public LibraryException(Throwable cause) {
        super(cause);
    }
}
