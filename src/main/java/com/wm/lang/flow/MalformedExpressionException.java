package com.wm.lang.flow;

/**
 * A condition that does not parse.
 */
public class MalformedExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	public MalformedExpressionException(String message) {
		super(message);
	}
}
