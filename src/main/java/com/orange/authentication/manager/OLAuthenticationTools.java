package com.orange.authentication.manager;

import android.util.Patterns;

/**
 * Login helpers.
 */
public final class OLAuthenticationTools {

	private OLAuthenticationTools() {
	}

	/**
	 * @return true if login is an email address
	 */
	public static boolean isEmail(String login) {
		return login != null && Patterns.EMAIL_ADDRESS.matcher(login).matches();
	}

	/**
	 * @return true if login is a phone number: digits, national or international (+ or 00), spaces, dots and
	 *         dashes allowed
	 */
	public static boolean isMsisdn(String login) {
		return login != null && cleanMsisdn(login).matches("(\\+|00)?\\d{9,15}");
	}

	static String cleanMsisdn(String msisdn) {
		return msisdn.replaceAll("[ .\\-]", "");
	}
}
