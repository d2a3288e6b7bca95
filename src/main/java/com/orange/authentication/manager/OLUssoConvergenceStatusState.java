package com.orange.authentication.manager;

/**
 * Convergence status of an identity, given by the userinfo field ucs: 0 created, 1 merged, 2 unmerged,
 * 3 downgraded to internet, 4 downgraded to mobile.
 */
public enum OLUssoConvergenceStatusState {
	CREATED, MERGED, UNMERGED, DOWNGRADED_to_I, DOWNGRADED_to_M;

	/**
	 * @param ucs the userinfo ucs value
	 * @return the status of that value, or null when it has none
	 */
	public static OLUssoConvergenceStatusState valueOf(int ucs) {
		return ucs >= 0 && ucs < values().length ? values()[ucs] : null;
	}
}
