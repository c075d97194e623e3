package com.wm.net.socket.pool;

import java.io.IOException;

/**
 * A pooled socket turned out to be closed by the peer before it answered.
 */
public class StaleSocketException extends IOException {

	private static final long serialVersionUID = 1L;

	public StaleSocketException() {
		super("stale socket");
	}
}
