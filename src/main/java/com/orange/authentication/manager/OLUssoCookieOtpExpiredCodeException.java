/*
 * An OLStateChangedException subclass with a fixed message, told apart from the other OTP failures
 * by type.
 */
package com.orange.authentication.manager;

/**
 * Expired OTP code.
 */
public class OLUssoCookieOtpExpiredCodeException extends OLStateChangedException {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieOtpExpiredCodeException() {
		super("Expired OTP code");
	}
}
