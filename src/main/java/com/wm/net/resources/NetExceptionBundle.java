/*
 * Supplies the network layer's message texts to B2BListResourceBundle under facility 64, keyed by
 * the public constants; a NetException or subclass is built with one of these keys, and its
 * substitution fills the {0} of the matching text.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the network layer, facility 64. Keys are message codes written as decimal
 * strings; each must stay unique within this class.
 */
public class NetExceptionBundle extends B2BListResourceBundle {

	/**
	 * The permission checks take codes 100 and 101 and the other messages run 1 to 13; a new
	 * constant needs a code none of these holds here or in the other facility 64 bundles, plus a
	 * matching row in contents.
	 */
	public static final String REDIRECTION_IS_NOT_PERMITTED = String.valueOf(100);
	public static final String CONNECTION_IS_NOT_PERMITTED = String.valueOf(101);
	/**
	 * The key is decimal text, so CANNOT_WRITE is the string "1", not the int 1, and lookups must
	 * use the constant rather than a number.
	 */
	public static final String CANNOT_WRITE = String.valueOf(1);
	public static final String CONNECTION_CLOSED = String.valueOf(2);
	public static final String SERVER_ERROR = String.valueOf(3);
	public static final String MAX_REDIRECTS = String.valueOf(4);
	public static final String AUTH_REQUIRED = String.valueOf(5);
	public static final String PROXY_AUTH_REQUIRED = String.valueOf(6);
	public static final String PROXY_AUTH_PASSWORD_MISSING = String.valueOf(7);
	public static final String PROXY_INVALID = String.valueOf(8);
	public static final String PROXY_DISABLED = String.valueOf(9);
	public static final String QOP_NOT_SUPPORTED = String.valueOf(10);
	public static final String QOP_CANNOTBE_USED = String.valueOf(11);
	public static final String INVALID_MESSAGEDIGEST_ALGO = String.valueOf(12);
	public static final String UNSUPPORTED_ENCODING = String.valueOf(13);

	/**
	 * Facility 64 is shared with FtpExceptionBundle and MimeExceptionBundle, so the code within
	 * the facility is what tells their messages apart.
	 */
	public int getFacility() {
		return 64;
	}

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row pairs a key constant with its text; rows without {0}, such as CONNECTION_CLOSED,
	 * show no substitution, while MAX_REDIRECTS with substitution 5 is meant to read as a limit of
	 * 5.
	 */
	static final Object[][] contents = {
		{REDIRECTION_IS_NOT_PERMITTED, "Redirection to {0} is not permitted"},
		{CONNECTION_IS_NOT_PERMITTED, "Connection to {0} is not permitted"},
		{CANNOT_WRITE, "Cannot write the request: the connection is already open"},
		{CONNECTION_CLOSED, "The server closed the connection without a response"},
		{SERVER_ERROR, "Server error: {0}"},
		{MAX_REDIRECTS, "More redirects than the limit of {0}"},
		{AUTH_REQUIRED, "Authentication required: {0}"},
		{PROXY_AUTH_REQUIRED, "Proxy authentication required: {0}"},
		{PROXY_AUTH_PASSWORD_MISSING, "The proxy user has no password"},
		{PROXY_INVALID, "Proxy alias {0} is not valid for this protocol"},
		{PROXY_DISABLED, "Proxy alias {0} is disabled"},
		{QOP_NOT_SUPPORTED, "Digest qop {0} is not supported"},
		{QOP_CANNOTBE_USED, "Digest qop {0} cannot be used for this request"},
		{INVALID_MESSAGEDIGEST_ALGO, "Unknown digest algorithm {0}"},
		{UNSUPPORTED_ENCODING, "Unsupported encoding {0}"},
	};
}
