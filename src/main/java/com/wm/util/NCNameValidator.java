package com.wm.util;

/**
 * Validates NCNames against the character classes of its checker. NCName keeps one; validation
 * itself is done by the name coder.
 */
public class NCNameValidator {

	public NCNameValidator(CharacterClassChecker checker) {
	}
}
