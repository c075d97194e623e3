package com.wm.util;

import java.util.Locale;

/**
 * A message given by bundle and key, with substitutions, formatted when it is read.
 */
public class LocalizedMessage {

	/**
	 * The locale of the base bundle.
	 */
	public static final Locale NULL_LOCALE = Locale.ROOT;

	private final LocalizedExceptionInfo info;

	public LocalizedMessage(String bundleName, String key, Object[] args) {
		info = new LocalizedExceptionInfo(bundleName, key, args, LocalizedMessage.class.getClassLoader());
	}

	public LocalizedMessage(Class bundleClass, String key, String sourceId) {
		this(bundleClass, key, sourceId, null);
	}

	public LocalizedMessage(Class bundleClass, String key, String sourceId, Object[] args) {
		info = new LocalizedExceptionInfo(bundleClass, key, sourceId, args);
	}

	/**
	 * The message in the default locale.
	 */
	public String getLocalizedMessage() {
		return info.format();
	}

	public String toString() {
		return getLocalizedMessage();
	}
}
