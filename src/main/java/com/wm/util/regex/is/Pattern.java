package com.wm.util.regex.is;

import com.wm.util.regex.PatternException;

/**
 * A compiled regular expression in the server's (Perl5) syntax.
 */
public class Pattern {

	private final PerlPattern perl;

	private Pattern(PerlPattern perl) {
		this.perl = perl;
	}

	public static Pattern compile(String regex) throws PatternException {
		return new Pattern(PerlPattern.getPattern(regex, true, false));
	}

	/** A matcher of this pattern over the input. */
	public Matcher matcher(String input) {
		return new Matcher(perl.pattern, input);
	}
}
