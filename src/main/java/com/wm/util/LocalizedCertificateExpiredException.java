package com.wm.util;

import java.security.cert.CertificateExpiredException;

/**
 * An expired-certificate exception whose message is a coded entry of a bundle, as for
 * LocalizedException.
 */
public class LocalizedCertificateExpiredException extends CertificateExpiredException {

	private static final long serialVersionUID = 1L;

	private final LocalizedExceptionInfo info;

	public LocalizedCertificateExpiredException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		info = new LocalizedExceptionInfo(bundleClass, bundleKey, sourceID, substitution);
	}

	public String getMessage() {
		return info.format(LocalizedMessage.NULL_LOCALE);
	}

	public String getLocalizedMessage() {
		return info.format();
	}
}
