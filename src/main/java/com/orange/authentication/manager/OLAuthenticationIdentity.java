package com.orange.authentication.manager;

import java.io.Serializable;

/**
 * An identity got by an authentication, saved in the identities file. Two identities are equal when they are the
 * same user.
 */
public abstract class OLAuthenticationIdentity implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean mIsLastUsed;

	/**
	 * @return true if the identity can be used to authenticate again (only such identities are saved)
	 */
	public abstract boolean isInitialized();

	public boolean isLastUsed() {
		return mIsLastUsed;
	}

	public void setIsLastUsed(boolean isLastUsed) {
		mIsLastUsed = isLastUsed;
	}
}
