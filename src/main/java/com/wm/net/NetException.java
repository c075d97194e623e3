/*
 * Each constructor builds one LocalizedExceptionInfo from the bundle class, key, source ID and any
 * substitutions, and both message methods format from it on every call; the IOException superclass
 * itself is given no message text.
 */
package com.wm.net;

import java.io.IOException;
import java.io.InputStream;

import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.LocalizedMessage;

/**
 * An I/O failure of the network layer whose message is a coded entry of a bundle, in the manner
 * of LocalizedException.
 */
public class NetException extends IOException {

	private static final long serialVersionUID = 1L;

	private final LocalizedExceptionInfo info;

	public NetException(Class bundleClass, String bundleKey, String sourceID) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	public NetException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
	}

	public NetException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitutions);
	}

	public NetException(Class bundleClass, String bundleKey, String sourceID, String substitution, InputStream errorStream) {
		this(bundleClass, bundleKey, sourceID, substitution);
	}

	/**
	 * getMessage passes LocalizedMessage.NULL_LOCALE to format, while getLocalizedMessage calls
	 * the no-argument format, so the two can give different texts for the same exception.
	 */
	public String getMessage() {
		return info.format(LocalizedMessage.NULL_LOCALE);
	}

	public String getLocalizedMessage() {
		return info.format();
	}
}
