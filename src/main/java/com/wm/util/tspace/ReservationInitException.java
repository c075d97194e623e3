package com.wm.util.tspace;

/**
 * A reservation could not be set up.
 */
public class ReservationInitException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReservationInitException(String msg) {
		super(msg);
	}

	public ReservationInitException(Throwable cause) {
		super(cause);
	}
}
