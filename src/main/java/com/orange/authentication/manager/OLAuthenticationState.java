package com.orange.authentication.manager;

/**
 * States of an authentication manager. A manager starts at UNINITIALIZED.
 */
public enum OLAuthenticationState {
	UNINITIALIZED, AUTHENTICATING, WAIT_FOR_OTP, READY, FAILURE
}
