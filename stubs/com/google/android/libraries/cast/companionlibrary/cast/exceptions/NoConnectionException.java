// Stand-in for the Cast Companion Library fork's NoConnectionException (not served here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Thrown when there is no connection to a cast device.
 */
public class NoConnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoConnectionException() {
    }

    public NoConnectionException(String detailMessage) {
        super(detailMessage);
    }

    public NoConnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
