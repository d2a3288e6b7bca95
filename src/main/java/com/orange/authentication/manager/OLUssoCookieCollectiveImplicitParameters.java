package com.orange.authentication.manager;

/**
 * Implicit authentication: the household recognised on its Wi-Fi network (wt-idcoll).
 */
public class OLUssoCookieCollectiveImplicitParameters extends UssoCookieParameters {

	private static final long serialVersionUID = 1L;

	public OLUssoCookieCollectiveImplicitParameters(String serviceId, boolean useLongTermCookie) {
		super(serviceId);
		put("PARAMETER_USE_LONGTERM_COOKIE", useLongTermCookie);
	}
}
