/*
 * An OLStateChangedException subclass with a fixed message; one type covers both an absent and an
 * unknown number.
 */
package com.orange.authentication.manager;

/**
 * Missing or unknown msisdn.
 */
public class OLUssoCookieOtpInvalidMsisdnException extends OLStateChangedException {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieOtpInvalidMsisdnException() {
		super("Missing or unknown msisdn");
	}
}
