package com.wm.util;

/**
 * An input value failed validation; the message comes from a bundle key with substitutions.
 */
public class ValidationException extends ServerException {

	private static final long serialVersionUID = 1L;

	public ValidationException(Class bundleClass, String bundleKey, String sourceId, Object... subs) {
		super(bundleClass, bundleKey, sourceId, subs);
	}

	public ValidationException(Throwable t) {
		super(t);
	}
}
