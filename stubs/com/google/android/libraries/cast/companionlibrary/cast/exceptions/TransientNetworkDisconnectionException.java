// Stand-in for the Cast Companion Library fork's TransientNetworkDisconnectionException (not served here).
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

/**
 * Thrown when the connection to the cast device is temporarily lost.
 */
public class TransientNetworkDisconnectionException extends Exception {
    private static final long serialVersionUID = 1L;

    public TransientNetworkDisconnectionException() {
    }

    public TransientNetworkDisconnectionException(String detailMessage) {
        super(detailMessage);
    }

    public TransientNetworkDisconnectionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
