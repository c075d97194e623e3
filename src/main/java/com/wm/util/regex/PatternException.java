package com.wm.util.regex;

/**
 * A regular expression that does not compile.
 */
public class PatternException extends Exception {

	private static final long serialVersionUID = 1L;

	public PatternException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
