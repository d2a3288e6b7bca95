/*
 * An OLStateChangedException subclass with a fixed message and no cause, built without arguments.
 */
package com.orange.authentication.manager;

/**
 * No network is available.
 */
public class OLNoNetworkException extends OLStateChangedException {

	private static final long serialVersionUID = 1L;

	public OLNoNetworkException() {
		super("No network is available");
	}
}
