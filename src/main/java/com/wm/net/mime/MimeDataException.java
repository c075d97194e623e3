package com.wm.net.mime;

/**
 * The content of a MIME part could not be read or stored.
 */
public class MimeDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public MimeDataException(String msg) {
		super(msg);
	}
}
