/*
 * Runs Perl5 matches and substitutions on the ORO library, compiling each pattern string through
 * PerlPattern.getPattern. A fresh Perl5Matcher is made on every call, so calls keep no matcher
 * state between them.
 */
package com.wm.util.regex.is;

import com.wm.util.regex.PatternException;
import com.wm.util.regex.Regex;

import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

/**
 * The Perl5 regular-expression engine, on compiled {@link PerlPattern}s.
 */
public class PerlRegex implements Regex {

	@Override
	public String replaceAll(String input, String pattern, String replacement) throws PatternException {
		// SUBSTITUTE_ALL replaces every match, and Perl5Substitution fills $1 and the other group
		// references in from each match.
		PerlPattern p = PerlPattern.getPattern(pattern, true, false);
		return Util.substitute(new Perl5Matcher(), p.pattern, new Perl5Substitution(replacement), input,
				Util.SUBSTITUTE_ALL);
	}

	@Override
	public boolean find(String input, String pattern, boolean ignoreCase) throws PatternException {
		return new Perl5Matcher().contains(input, PerlPattern.getPattern(pattern, true, ignoreCase).pattern);
	}
}
