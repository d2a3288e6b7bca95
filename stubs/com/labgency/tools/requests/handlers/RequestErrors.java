/*
 * Stand-in for com.labgency.tools.requests.handlers.RequestErrors (the vendor request library, not served here): the
 * kind of failure handed to IRequestStateChangeListener.onRequestError.
 */
package com.labgency.tools.requests.handlers;

/**
 * Why a request failed.
 */
public enum RequestErrors {
    /** The connection or the transfer failed. */
    NETWORK_ERROR,
    /** The server answered with a status outside 2xx. */
    HTTP_ERROR
}
