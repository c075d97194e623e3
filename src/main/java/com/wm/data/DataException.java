package com.wm.data;

/** An error met by a cursor while it reads or changes a document. */
public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataException(String message) {
		super(message);
	}
}
