package com.wm.util.tspace;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads a reservation's data; it keeps the reservation it reads from.
 */
public class ReservationInputStream extends FilterInputStream {

	protected BaseReservation reservation;

	public ReservationInputStream(InputStream in, BaseReservation reservation) {
		super(in);
		this.reservation = reservation;
	}
}
