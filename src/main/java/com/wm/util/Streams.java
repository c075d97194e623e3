package com.wm.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class Streams {

	private Streams() {
	}

	/** Reads the stream to its end; the stream is left open. */
	public static byte[] readFully(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	/**
	 * Copies from in to out through a buffer of bufSize bytes, at most max bytes (all of them when
	 * max is 0 or less), and closes both streams when close is set.
	 */
	public static void pipe(InputStream in, OutputStream out, int bufSize, int max, boolean close) throws IOException {
		try {
			byte[] buf = new byte[bufSize > 0 ? bufSize : 4096];
			long left = max > 0 ? max : Long.MAX_VALUE;
			while (left > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
			out.flush();
		} finally {
			if (close) {
				try {
					in.close();
				} finally {
					out.close();
				}
			}
		}
	}
}
