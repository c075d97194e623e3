package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the listeners and of the TLS peer checks, facility 70. Keys are message codes
 * written as decimal strings.
 */
public class ServerListenerExceptionBundle extends B2BListResourceBundle {

	public static final String HOSTNAME_VERIFICATION_FAILED = String.valueOf(100);
	public static final String PURPOSE_VERIFICATION_FAILED = String.valueOf(101);

	public int getFacility() {
		return 70;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{HOSTNAME_VERIFICATION_FAILED, "Host name verification failed: the certificate name {0} does not match the host {1}"},
		{PURPOSE_VERIFICATION_FAILED, "Key purpose verification failed: the peer certificate is not meant for server authentication"},
	};
}
