package com.wm.util;

/**
 * Static string helpers.
 */
public class Strings {

	private Strings() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for null, "" or whitespace only.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static String cat(String s1, String s2) {
		return new StringBuilder().append(s1).append(s2).toString();
	}

	public static String cat(String s1, String s2, String s3) {
		return new StringBuilder().append(s1).append(s2).append(s3).toString();
	}

	/**
	 * The value's text, trimmed; null for null.
	 */
	public static String getAsTrimmedString(Object o) {
		return o == null ? null : o.toString().trim();
	}
}
