package com.orange.authentication.manager;

/**
 * The network in use does not allow this authentication.
 */
public class OLBadNetworkException extends OLStateChangedException {

	private static final long serialVersionUID = 1L;

	public OLBadNetworkException() {
		super("The network in use does not allow this authentication");
	}
}
