package com.talrero.sc.security.keystoreaccessor.api;

/**
 * Stand-in for the maker's keystore-configuration library (not served by any registry): a failure
 * to reach a store's entry or password. Unchecked, as its callers expect.
 */
public class KeyStoreAccessorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KeyStoreAccessorException(String message) {
		super(message);
	}
}
