package com.orange.authentication.manager;

/**
 * The way an identity was obtained; stored inside the identity.
 */
public enum OLIdentityOrigin {
	LOGIN_PASSWORD, OTP, MOBILE_IMPLICIT, MONOBAL_IMPLICIT, COLLECTIVE_IMPLICIT
}
