package com.wm.util.regex;

import com.wm.util.regex.is.PerlRegex;

/**
 * Gives the server's regular-expression engine (Perl5 syntax).
 */
public class RegexFactory {

	private static final Regex regex = new PerlRegex();

	private RegexFactory() {
	}

	public static Regex getRegex() {
		return regex;
	}
}
