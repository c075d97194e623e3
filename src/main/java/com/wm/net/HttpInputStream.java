package com.wm.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The response side of a connection's socket. HttpHeader.read takes the header from it; the
 * stream then gives the body as the header frames it (chunked, Content-Length, or up to the close
 * of the connection) and ends there. Closing it releases the connection.
 */
public class HttpInputStream extends InputStream {

	private final InputStream in;
	private final HttpURLConnection conn;
	private boolean responseValid = true;
	private boolean eof = true;
	private boolean chunked;
	private long remaining;

	public HttpInputStream(InputStream in, HttpHeader header, HttpURLConnection conn) {
		this.in = new BufferedInputStream(in);
		this.conn = conn;
	}

	/** A new response is to be read (into header, by HttpHeader.read): the last body is over. */
	public void setHeader(HttpHeader header) {
		eof = true;
	}

	/** False when the peer closed the connection without a response. */
	public boolean isResponseValid() {
		return responseValid;
	}

	void setResponseValid(boolean valid) {
		responseValid = valid;
	}

	InputStream raw() {
		return in;
	}

	String getClientId() {
		return conn == null ? null : conn.getClientId();
	}

	/** Frames the body of the response whose header was just read. */
	void startBody(HttpHeader h) {
		int code = h.getResponseCode();
		boolean head = conn != null && conn.getRequestHeader() != null && conn.getRequestHeader().getRequestType() == 3;
		chunked = false;
		if (head || code < 200 || code == 204 || code == 304) {
			eof = true;
			return;
		}
		eof = false;
		String len = h.getFieldValue("Content-Length");
		if (h.isChunked()) {
			chunked = true;
			remaining = 0;
		} else if (len != null) {
			remaining = Long.parseLong(len.trim());
			eof = remaining == 0;
		} else {
			remaining = -1;
		}
	}

	/** Ready for the header of the next response on the same socket. */
	public void resetStreams() throws IOException {
		eof = true;
		chunked = false;
		remaining = 0;
		responseValid = true;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n < 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (eof) {
			return -1;
		}
		if (len == 0) {
			return 0;
		}
		if (chunked && remaining == 0) {
			String size = HttpHeader.readLine(in);
			int semi = size == null ? -1 : size.indexOf(';');
			remaining = size == null ? 0 : Long.parseLong((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
			if (remaining == 0) {
				String trailer;
				while ((trailer = HttpHeader.readLine(in)) != null && trailer.length() > 0) {
				}
				eof = true;
				return -1;
			}
		}
		int n = in.read(b, off, remaining < 0 ? len : (int) Math.min(len, remaining));
		if (n < 0) {
			eof = true;
			return -1;
		}
		if (remaining > 0) {
			remaining -= n;
			if (remaining == 0) {
				if (chunked) {
					HttpHeader.readLine(in);
				} else {
					eof = true;
				}
			}
		}
		return n;
	}

	public int available() throws IOException {
		return eof ? 0 : (remaining < 0 ? in.available() : (int) Math.min(in.available(), remaining));
	}

	/** Releases the connection: kept alive into its pool, or closed. */
	public void close() throws IOException {
		if (conn != null) {
			conn.disconnect();
		}
	}
}
