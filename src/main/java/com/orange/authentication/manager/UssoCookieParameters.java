package com.orange.authentication.manager;

/**
 * Parameters of a USSO wassup cookie authentication, for a service. With IDENTITY or REUSE_LAST_IDENTITY, the
 * cookie of that identity is validated again.
 */
public class UssoCookieParameters extends OLAuthenticationParameters {

	private static final long serialVersionUID = 1L;

	public UssoCookieParameters(String serviceId) {
		put("SERVICE_ID", serviceId);
	}
}
