package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * The character encoding used for text sent over the network.
 */
public class EncUtil {

	private static final String NET_ENCODING = StandardCharsets.UTF_8.name();

	private EncUtil() {
	}

	public static String getNetEncoding() {
		return NET_ENCODING;
	}

	/**
	 * The text's bytes in the network encoding; null for null.
	 */
	public static byte[] getNetBytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}
}
