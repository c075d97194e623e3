package com.wm.util.regex;

/**
 * A regular-expression engine that works on whole strings.
 */
public interface Regex {

	/** The input with every match of the pattern replaced ($1... name groups in the replacement). */
	String replaceAll(String input, String pattern, String replacement) throws PatternException;

	/** True when the pattern matches somewhere in the input. */
	boolean find(String input, String pattern, boolean ignoreCase) throws PatternException;
}
