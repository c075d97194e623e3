package com.wm.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.wm.util.Streams;

/**
 * Holds a request body, written by the caller or read from a stream, so that it can be sent
 * again after a redirect, a challenge or a retry.
 */
public class HttpPostBufferStream extends ByteArrayOutputStream {

	private final HttpHeader header;
	private InputStream body;

	public HttpPostBufferStream(HttpHeader header, InputStream body) {
		this.header = header;
		this.body = body;
	}

	/** Sends the header, with the body's Content-Length unless it is chunked, then the body. */
	public synchronized void writeToStream(HttpOutputStream out) throws IOException {
		if (body != null) {
			Streams.pipe(body, this, 4096, -1, false);
			body = null;
		}
		if (!header.isChunked()) {
			header.setField("Content-Length", String.valueOf(size()));
		}
		header.write(out);
		writeTo(out);
	}
}
