package com.wm.util.tx;

/**
 * A failure of a {@link TXJobStore} operation.
 */
public class TXJobException extends Exception {

	private static final long serialVersionUID = 1L;

	public TXJobException(String message) {
		super(message);
	}
}
