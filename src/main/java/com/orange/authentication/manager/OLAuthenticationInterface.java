package com.orange.authentication.manager;

/**
 * What an authentication offers.
 */
public interface OLAuthenticationInterface {

	OLAuthenticationState getState();

	void shutdown();

	/**
	 * Gives the one-time password received, when the state is WAIT_FOR_OTP.
	 *
	 * @return true if the code was taken
	 */
	boolean setOtp(String otp);

	OLAuthenticationIdentity getCurrentIdentity();

	boolean setPlatform(OLUssoPlatformType platform);

	boolean setMCO(OLUssoMCO mco);
}
