package com.wm.net;

import com.wm.util.LocalizedException;

/**
 * An FTP session failed: the server refused a command or could not be reached. The message is
 * a coded entry of FtpExceptionBundle.
 */
public class ftpCException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	public ftpCException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}
}
