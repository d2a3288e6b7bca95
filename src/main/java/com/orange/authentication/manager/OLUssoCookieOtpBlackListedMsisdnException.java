/*
 * An OLStateChangedException subclass with a fixed message; its own type, not the message, sets
 * this OTP failure apart.
 */
package com.orange.authentication.manager;

/**
 * Blacklisted msisdn.
 */
public class OLUssoCookieOtpBlackListedMsisdnException extends OLStateChangedException {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieOtpBlackListedMsisdnException() {
		super("Blacklisted msisdn");
	}
}
