package com.orange.authentication.manager;

/**
 * Type of a USSO identity, given by the userinfo field uit: 1 internet, 2 mobile, 3 merged (internet + mobile);
 * any other value is an unknown type.
 */
public enum OLUssoIdentityType {
	UNKNOWN_USER_TYPE, INTERNET, MOBILE, MERGED;

	/**
	 * @param uit the userinfo uit value
	 * @return the type of that value, UNKNOWN_USER_TYPE when it has none
	 */
	static OLUssoIdentityType valueOf(int uit) {
		switch (uit) {
		case 1:
			return INTERNET;
		case 2:
			return MOBILE;
		case 3:
			return MERGED;
		default:
			return UNKNOWN_USER_TYPE;
		}
	}
}
