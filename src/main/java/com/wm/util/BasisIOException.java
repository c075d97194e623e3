package com.wm.util;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An I/O failure whose message is the text of a message id in the named bundle, as
 * "[id] text"; the id alone where the bundle lacks it.
 */
public class BasisIOException extends IOException {

	private static final long serialVersionUID = 1L;

	public BasisIOException(String msgKey, String bundleBaseName) {
		super(text(msgKey, bundleBaseName));
	}

	private static String text(String msgKey, String bundleBaseName) {
		try {
			return "[" + msgKey + "] " + ResourceBundle.getBundle(bundleBaseName).getString(msgKey);
		} catch (MissingResourceException e) {
			return "[" + msgKey + "]";
		}
	}
}
