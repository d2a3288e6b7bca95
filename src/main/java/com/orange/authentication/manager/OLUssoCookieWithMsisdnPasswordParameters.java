package com.orange.authentication.manager;

/**
 * Mobile number and password authentication (login sent as wt-msisdn, in international form 33XXXXXXXXX).
 */
public class OLUssoCookieWithMsisdnPasswordParameters extends OLUssoCookieWithLoginPasswordParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * @throws IllegalArgumentException if msisdn is not a French mobile number (06/07..., +336/7..., 00336/7...)
	 */
	public OLUssoCookieWithMsisdnPasswordParameters(String msisdn, String password, boolean useLongTermCookie,
		String serviceId) {
		super("wt-msisdn", toInternational(msisdn), password, useLongTermCookie, serviceId);
	}

	private static String toInternational(String msisdn) {
		final String number = OLAuthenticationTools.cleanMsisdn(msisdn).replaceFirst("^(\\+|00)33|^0", "33");
		if (!number.matches("33[67]\\d{8}")) {
			throw new IllegalArgumentException("Not a mobile number: " + msisdn);
		}
		return number;
	}
}
