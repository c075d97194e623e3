package com.talrero.is.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IOUtil {

	private IOUtil() {
	}

	/**
	 * Reads the stream to its end and returns a new in-memory stream over the bytes. A stream that
	 * supports mark is reset afterwards, so it can be read again.
	 */
	public static InputStream copyStream(InputStream in) throws IOException {
		boolean marked = in.markSupported();
		if (marked) {
			in.mark(Integer.MAX_VALUE);
		}
		byte[] data = in.readAllBytes();
		if (marked) {
			in.reset();
		}
		return new ByteArrayInputStream(data);
	}
}
