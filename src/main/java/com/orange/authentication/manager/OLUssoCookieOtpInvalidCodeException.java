/*
 * An OLStateChangedException subclass with a fixed message; one type covers both a missing and a
 * wrong code.
 */
package com.orange.authentication.manager;

/**
 * Missing or invalid OTP code.
 */
public class OLUssoCookieOtpInvalidCodeException extends OLStateChangedException {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieOtpInvalidCodeException() {
		super("Missing or invalid OTP code");
	}
}
