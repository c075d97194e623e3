package com.talrero.is.connectors;

import com.wm.util.LocalizedException;

/**
 * Generic exception to be thrown when {@link IConnector} fails to configure new
 * connector e.g. Wait for backend call to return to fetch credentials from
 * backend
 */
public class ConnectorConfigException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as the cause; the message-only form carries no cause.
	 */
	public ConnectorConfigException(final Throwable exc) {
		super(exc);
	}

	public ConnectorConfigException(final String msg) {
		super(msg);
	}
}
