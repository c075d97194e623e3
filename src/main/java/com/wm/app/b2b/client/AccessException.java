package com.wm.app.b2b.client;

import com.wm.util.LocalizedException;

/**
 * Access to a resource or service was refused: the credentials were missing or not accepted.
 */
public class AccessException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	public AccessException(Class bundleClass, String bundleKey, String msgIdPrefix) {
		super(bundleClass, bundleKey, msgIdPrefix);
	}

	public AccessException(String msg) {
		super(msg);
	}
}
