package com.wm.util;

import java.security.cert.CertificateException;

/**
 * A certificate exception whose message is a coded entry of a bundle, as for LocalizedException.
 */
public class LocalizedCertificateException extends CertificateException {

	private static final long serialVersionUID = 1L;

	private final LocalizedExceptionInfo info;

	public LocalizedCertificateException(Class bundleClass, String bundleKey, String sourceID) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID);
	}

	public String getMessage() {
		return info.format(LocalizedMessage.NULL_LOCALE);
	}

	public String getLocalizedMessage() {
		return info.format();
	}
}
