package com.talrero.g11n.text;

import java.text.ParseException;

/**
 * Stand-in for the maker's globalization library (com.talrero.g11n): a value that could not be
 * formatted or parsed.
 */
public class gParseException extends ParseException {

	public gParseException(String message, int offset) {
		super(message, offset);
	}
}
