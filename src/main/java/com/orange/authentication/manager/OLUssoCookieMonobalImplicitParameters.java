package com.orange.authentication.manager;

/**
 * Implicit authentication: the single-line household recognised on its Wi-Fi network.
 */
public class OLUssoCookieMonobalImplicitParameters extends UssoCookieParameters {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieMonobalImplicitParameters(String serviceId, boolean useLongTermCookie) {
		super(serviceId);
		put("PARAMETER_USE_LONGTERM_COOKIE", useLongTermCookie);
	}
}
