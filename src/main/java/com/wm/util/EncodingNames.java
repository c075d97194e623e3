package com.wm.util;

import java.nio.charset.Charset;

/**
 * Maps Java and alias charset names to IANA names.
 */
public class EncodingNames {

	private EncodingNames() {
	}

	/**
	 * The IANA name of a charset, e.g. "UTF8" gives "UTF-8". An unknown or illegal name throws
	 * IllegalArgumentException.
	 */
	public static String getIANAName(String charset) {
		return Charset.forName(charset.trim()).name();
	}
}
