package com.orange.authentication.manager;

/**
 * Told of every state change of the authentication, on the main thread.
 */
public interface OLAuthenticationListener {

	/**
	 * @param oldState state before the change
	 * @param newState state after the change
	 * @param error the error that caused the change, or null
	 */
	void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState, OLStateChangedException error);
}
