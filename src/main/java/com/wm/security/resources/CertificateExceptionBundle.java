/*
 * Provides three certificate chain messages under codes 100 to 102.
 */
package com.wm.security.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of certificate chain checks, facility 9. Keys are message codes written as
 * decimal strings.
 */
public class CertificateExceptionBundle extends B2BListResourceBundle {

	public static final String CERT_CHAIN_BROKEN = String.valueOf(100);
	public static final String CERT_ERROR_IN_CHAIN = String.valueOf(101);
	/**
	 * CERT_EXPIRED is the only one of the three that takes an argument, {0}.
	 */
	public static final String CERT_EXPIRED = String.valueOf(102);

	public int getFacility() {
		return 9;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{CERT_CHAIN_BROKEN, "Certificate chain is broken: a certificate is not issued by the next one in the chain"},
		{CERT_ERROR_IN_CHAIN, "Error in certificate chain"},
		{CERT_EXPIRED, "Certificate has expired: {0}"},
	};
}
