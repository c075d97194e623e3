package com.wm.net;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The request side of a connection's socket. The header set last goes out before the first body
 * byte; a chunked body is framed in chunks and ended by flush(boolean). Closing it leaves the
 * socket open.
 */
public class HttpOutputStream extends OutputStream {

	private final OutputStream out;
	private HttpHeader header;
	private boolean headerSent;
	private boolean chunked;
	private boolean ended;

	public HttpOutputStream(OutputStream out, HttpHeader header) {
		this.out = new BufferedOutputStream(out);
		this.header = header;
	}

	/** The header of the next request, not yet sent. */
	public void setHeader(HttpHeader header) {
		this.header = header;
		headerSent = false;
		ended = false;
	}

	void writeHeader(byte[] b) throws IOException {
		out.write(b);
		headerSent = true;
		chunked = header != null && header.isChunked();
	}

	private void sendHeader() throws IOException {
		if (!headerSent && header != null) {
			header.write(this);
		}
	}

	public void write(int b) throws IOException {
		write(new byte[] {(byte) b}, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		sendHeader();
		if (len == 0) {
			return;
		}
		if (chunked) {
			out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(b, off, len);
			out.write('\r');
			out.write('\n');
		} else {
			out.write(b, off, len);
		}
	}

	/** Sends what is pending: the header, the end of a chunked body. */
	public void flush(boolean drain) throws IOException {
		sendHeader();
		if (chunked && !ended) {
			out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			ended = true;
		}
		out.flush();
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.flush();
	}
}
