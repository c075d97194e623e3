package com.wm.net.socket;

import java.io.Serializable;

/**
 * The body of an HTTP request, as the Digest scheme hashes it for qop auth-int. A body that
 * cannot be sent twice (a stream) is not repeatable.
 */
public class HTTPEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] body;
	private final boolean repeatable;

	public HTTPEntity(byte[] body, boolean repeatable) {
		this.body = body;
		this.repeatable = repeatable;
	}

	public boolean isRepetable() {
		return repeatable;
	}

	public byte[] getBody() {
		return body;
	}

	/** Drops the body. */
	public void reset() {
		body = null;
	}
}
