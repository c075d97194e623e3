package com.wm.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A growable in-memory byte buffer.
 */
public class ByteOutputBuffer extends ByteArrayOutputStream {

	public ByteOutputBuffer() {
	}

	/** Writes what the buffer holds to the stream. */
	public void writeToStream(OutputStream os) throws IOException {
		writeTo(os);
	}
}
