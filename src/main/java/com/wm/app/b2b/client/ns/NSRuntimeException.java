package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.server.ServiceException;

/**
 * A service invoked through a client session failed; {@link #se} is the service's exception.
 */
public class NSRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException se;

	public NSRuntimeException(ServiceException se) {
		super(se == null ? null : se.getMessage(), se);
		this.se = se;
	}
}
