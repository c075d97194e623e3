package com.wm.net;

/**
 * A 504 Gateway Timeout from the server, kept apart from the other 5xx answers.
 */
public class Net504Exception extends NetException {

	private static final long serialVersionUID = 1L;

	public Net504Exception(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}
}
