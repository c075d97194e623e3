package com.wm.util.regex.is;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.util.regex.PatternException;
import com.wm.util.regex.Regex;
import com.wm.util.regex.RegexFactory;

import org.junit.jupiter.api.Test;

class PatternTest {

	@Test
	void perl5PatternsCompileAndMatch() throws Exception {
		Matcher m = Pattern.compile("ab+").matcher("xab abbb y");
		assertTrue(m.find());
		assertTrue(m.find());
		assertFalse(m.find());
		assertEquals("a\\d", PerlPattern.getPattern("a\\d", false, false).pattern.getPattern());
		Regex regex = RegexFactory.getRegex();
		assertTrue(regex.find("xABy", "ab", true));
		assertFalse(regex.find("xABy", "ab", false));
		assertEquals("<1>-<22>", regex.replaceAll("1-22", "(\\d+)", "<$1>"));
		assertThrows(PatternException.class, () -> Pattern.compile("a("));
		assertThrows(PatternException.class, () -> PerlPattern.getPattern("[", true, true));
	}
}
