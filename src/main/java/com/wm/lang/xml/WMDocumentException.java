package com.wm.lang.xml;

/**
 * A document could not be read or validated.
 */
public class WMDocumentException extends Exception {

	private static final long serialVersionUID = 1L;
}
