// Stand-in for the Cast Companion Library fork's CastException (not served here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Thrown when a cast operation failed.
 */
public class CastException extends Exception {
    private static final long serialVersionUID = 1L;

    public CastException() {
    }

    public CastException(String detailMessage) {
        super(detailMessage);
    }

    public CastException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
