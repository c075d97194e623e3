package com.wm.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding and decoding (RFC 2045 alphabet).
 */
public class Base64 {

	private Base64() {
	}

	/**
	 * Encodes without line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return encode(data, false);
	}

	/**
	 * Encodes, with CRLF every 76 characters when lineBreaks is set.
	 */
	public static byte[] encode(byte[] data, boolean lineBreaks) {
		return lineBreaks ? java.util.Base64.getMimeEncoder().encode(data) : java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Encodes the text's network-encoding bytes.
	 */
	public static String encode(String s, boolean lineBreaks) {
		return new String(encode(EncUtil.getNetBytes(s), lineBreaks), StandardCharsets.US_ASCII);
	}

	/**
	 * Encodes the text's UTF-8 bytes without line breaks.
	 */
	public static String encodeUTF8(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decodes; line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
