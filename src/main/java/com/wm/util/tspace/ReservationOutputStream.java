package com.wm.util.tspace;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a reservation's data. The reservation owns the underlying stream: closing this one
 * only flushes it, and releasing the reservation closes it.
 */
public class ReservationOutputStream extends FilterOutputStream {

	protected BaseReservation reservation;

	public ReservationOutputStream(OutputStream out, BaseReservation reservation) {
		super(out);
		this.reservation = reservation;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void close() throws IOException {
		flush();
	}
}
