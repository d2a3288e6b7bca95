package com.orange.authentication.manager;

/**
 * Implicit authentication: the line recognised on the mobile network.
 */
public class OLUssoCookieMobileImplicitParameters extends UssoCookieParameters {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieMobileImplicitParameters(String serviceId, boolean useLongTermCookie) {
		super(serviceId);
		put("PARAMETER_USE_LONGTERM_COOKIE", useLongTermCookie);
	}
}
