package com.wm.util;

import java.io.IOException;

/**
 * An I/O failure whose message is the text of a message id in the named bundle.
 */
public class BasisIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public BasisIOException(String msgKey, String bundleBaseName) {
		super(new LocalizedExceptionInfo(bundleBaseName, msgKey, BasisIOException.class.getClassLoader())
				.formatMsgOnly());
	}
}
