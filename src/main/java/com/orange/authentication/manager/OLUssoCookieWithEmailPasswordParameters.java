/*
 * Sets the login query parameter name to wt-email and passes the rest unchanged to the login and
 * password parameters; unlike the msisdn variant, the email is not checked here.
 */
package com.orange.authentication.manager;

/**
 * Email and password authentication (login sent as wt-email).
 */
public class OLUssoCookieWithEmailPasswordParameters extends OLUssoCookieWithLoginPasswordParameters {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieWithEmailPasswordParameters(String email, String password, boolean useLongTermCookie,
		String serviceId) {
		super("wt-email", email, password, useLongTermCookie, serviceId);
	}
}
