package com.orange.authentication.manager;

/**
 * Validates again the wassup cookie of a stored identity.
 */
public class OLUssoCookieWithIdentityParameters extends UssoCookieParameters {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieWithIdentityParameters(OLUssoCookieIdentity identity, String serviceId) {
		super(serviceId);
		put("IDENTITY", identity);
	}
}
