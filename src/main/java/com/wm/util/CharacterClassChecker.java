package com.wm.util;

/**
 * The XML character classes (name start and name characters). NCName keeps one, for its
 * validator; the checks themselves are done by the name coder.
 */
public class CharacterClassChecker {

	public CharacterClassChecker() {
	}
}
