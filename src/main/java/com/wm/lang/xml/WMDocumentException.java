package com.wm.lang.xml;

/**
 * A document could not be read or validated.
 */
public class WMDocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public WMDocumentException(String message) {
		super(message);
	}

	public WMDocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
