/*
 * A subclass of OLStateChangedException whose message is chosen by the caller, unlike its sibling
 * exceptions.
 */
package com.orange.authentication.manager;

/**
 * No identity to authenticate with.
 */
public class OLNoIdentityException extends OLStateChangedException {

	private static final long serialVersionUID = 1L;

	public OLNoIdentityException(String message) {
		super(message);
	}
}
