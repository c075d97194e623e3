package com.talrero.sc;

/**
 * Stand-in for the shared-component library's secure string: a secret held as characters.
 * toString gives the clear text back.
 */
public class WmSecureString {

	private final char[] chars;

	public WmSecureString(char[] value) {
		this.chars = value == null ? null : value.clone();
	}

	public WmSecureString(String value) {
		this.chars = value == null ? null : value.toCharArray();
	}

	/**
	 * A copy of the characters; null when the secret is null.
	 */
	public char[] getChars() {
		return chars == null ? null : chars.clone();
	}

	public String toString() {
		return chars == null ? null : new String(chars);
	}
}
