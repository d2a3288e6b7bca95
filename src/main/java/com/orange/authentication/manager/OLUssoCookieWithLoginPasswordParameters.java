package com.orange.authentication.manager;

/**
 * Login and password authentication; loginType is the name of the query parameter that carries the login.
 */
public class OLUssoCookieWithLoginPasswordParameters extends UssoCookieParameters {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieWithLoginPasswordParameters(String loginType, String login, String password,
		boolean useLongTermCookie, String serviceId) {
		super(serviceId);
		put("PARAMETER_LOGIN_TYPE", loginType);
		put("PARAMETER_LOGIN_VALUE", login);
		put("PARAMETER_PASSWORD", password);
		put("PARAMETER_USE_LONGTERM_COOKIE", useLongTermCookie);
	}
}
