package com.talrero.sc;

/**
 * Stand-in for the shared-component library's string helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True when s is neither null nor "".
	 */
	public static boolean isNotEmpty(String s) {
		return s != null && !s.isEmpty();
	}
}
