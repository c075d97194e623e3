package com.wm.util.security;

/**
 * Holds a secret as characters rather than as a String. toString gives the clear text back.
 */
public class WmSecureString {

	private final char[] chars;

	public WmSecureString(String value) {
		this.chars = value == null ? null : value.toCharArray();
	}

	public WmSecureString(char[] value) {
		this.chars = value == null ? null : value.clone();
	}

	/**
	 * A copy of the characters; null when the secret is null.
	 */
	public char[] getChars() {
		return chars == null ? null : chars.clone();
	}

	/**
	 * The clear text; null when the secret is null.
	 */
	public String toString() {
		return chars == null ? null : new String(chars);
	}
}
