/*
 * Maps each FTP message code to its text for B2BListResourceBundle under facility 64; callers such
 * as ftpCException pass one of the public constants as the bundle key, with a substitution for the
 * {0} in its text.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the FTP and FTPS client, facility 64. Keys are message codes written as
 * decimal strings.
 */
public class FtpExceptionBundle extends B2BListResourceBundle {

	/**
	 * Codes 300 to 307 differ from those of NetExceptionBundle and MimeExceptionBundle, which
	 * share facility 64; String.valueOf makes each key the decimal text, so FTP_CONNECT_ERROR is
	 * the string "300".
	 */
	public static final String FTP_CONNECT_ERROR = String.valueOf(300);
	public static final String FTP_LOGIN_FAILED = String.valueOf(301);
	public static final String FTP_CMD_ERROR = String.valueOf(302);
	public static final String FTP_AUTH_CMD_ERR = String.valueOf(303);
	public static final String FTP_SSL_SETUP_ERR = String.valueOf(304);
	public static final String FTP_PBSZ_CMD_ERROR = String.valueOf(305);
	public static final String FTP_PROT_CMD_ERROR = String.valueOf(306);
	public static final String FTP_ACCEPT_ERR = String.valueOf(307);

	public int getFacility() {
		return 64;
	}

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * getContents returns this array itself, not a copy, so a caller that changes a row changes it
	 * for every lookup.
	 */
	static final Object[][] contents = {
		{FTP_CONNECT_ERROR, "Cannot connect to the FTP server: {0}"},
		{FTP_LOGIN_FAILED, "FTP login failed: {0}"},
		{FTP_CMD_ERROR, "FTP command refused: {0}"},
		{FTP_AUTH_CMD_ERR, "The FTP server refused the AUTH command: {0}"},
		{FTP_SSL_SETUP_ERR, "Cannot secure the FTP control channel{0}"},
		{FTP_PBSZ_CMD_ERROR, "The FTP server refused the PBSZ command: {0}"},
		{FTP_PROT_CMD_ERROR, "The FTP server refused the PROT command: {0}"},
		{FTP_ACCEPT_ERR, "The FTP server's data connection was not accepted: {0}"},
	};
}
