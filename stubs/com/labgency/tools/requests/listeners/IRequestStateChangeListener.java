/*
 * Stand-in for com.labgency.tools.requests.listeners.IRequestStateChangeListener (the vendor request library, not
 * served here). Only the callbacks the project implements.
 */
package com.labgency.tools.requests.listeners;

import ch.boye.httpclientandroidlib.Header;

import com.labgency.tools.requests.handlers.RequestErrors;

/**
 * Receives the events of every request of the RequestManager; listeners filter by request id.
 */
public interface IRequestStateChangeListener {

    void onRequestStarted(int id, String path);

    void onRequestComplete(int id, byte[] response, String requestName, Header[] headers);

    void onRequestError(int id, RequestErrors errors, String requestName, byte[] response, Header[] headers);
}
