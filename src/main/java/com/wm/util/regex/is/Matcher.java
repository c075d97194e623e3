package com.wm.util.regex.is;

import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Finds the matches of a {@link Pattern} in one input, one after the other.
 */
public class Matcher {

	private final org.apache.oro.text.regex.Pattern pattern;
	private final PatternMatcherInput input;
	private final Perl5Matcher matcher = new Perl5Matcher();

	Matcher(org.apache.oro.text.regex.Pattern pattern, String input) {
		this.pattern = pattern;
		this.input = new PatternMatcherInput(input);
	}

	/** Looks for the next match; true when there is one. */
	public boolean find() {
		return matcher.contains(input, pattern);
	}
}
