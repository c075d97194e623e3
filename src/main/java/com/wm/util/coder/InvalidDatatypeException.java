package com.wm.util.coder;

import java.io.IOException;

/**
 * Signals a value, id or type that a coder cannot code.
 */
public class InvalidDatatypeException extends IOException {

	private static final long serialVersionUID = 1L;

	public InvalidDatatypeException(String message) {
		super(message);
	}
}
