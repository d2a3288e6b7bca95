package com.orange.authentication.manager;

/**
 * One-time password authentication of a mobile number: a first run asks for a code sent to the number, then
 * setOtp gives the code received.
 */
public class OLUssoCookieWithOtpParameters extends UssoCookieParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * @param msisdn mobile number
	 * @param sharedKey key shared by the service and the OTP server, used to sign the requests
	 */
	public OLUssoCookieWithOtpParameters(String msisdn, String sharedKey, String serviceId) {
		super(serviceId);
		put("PARAMETER_MSISDN", msisdn);
		put("PARAMETER_SHARED_KEY", sharedKey);
	}

	public void setOtp(String otp) {
		put("PARAMETER_OTP", otp);
	}
}
