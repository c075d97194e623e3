/*
 * Checks that compiling the unbalanced pattern "a(" raises PatternException.
 */
package com.wm.util.regex.is;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.util.regex.PatternException;

import org.junit.jupiter.api.Test;

class PatternTest {

	@Test
	void aPatternThatDoesNotCompileIsRefused() {
		assertThrows(PatternException.class, () -> Pattern.compile("a("));
	}
}
