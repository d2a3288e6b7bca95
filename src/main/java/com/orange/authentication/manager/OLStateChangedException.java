package com.orange.authentication.manager;

/**
 * Error given to the listeners with a state change.
 */
public class OLStateChangedException extends Exception {

	private static final long serialVersionUID = 1L;

	public OLStateChangedException() {
		super();
	}

	public OLStateChangedException(String message) {
		super(message);
	}

	public OLStateChangedException(Throwable cause) {
		super(cause);
	}
}
