package com.wm.app.b2b.client;

/**
 * Reports that a call was cut short by its lifecycle timeout. It is attached to the I/O failure
 * the cut caused.
 */
public class LifecycleException extends Exception {

	private static final long serialVersionUID = 1L;

	public LifecycleException(String message, boolean timedOut) {
		super(message);
	}
}
