package com.wm.driver.data.fs;

import java.io.IOException;

/**
 * A file or device read and written through a read buffer and a write buffer over the raw
 * bd_* primitives of a subclass. The mode is "r" (read only) or "rw" (read and write, the file
 * is created if missing). The device is opened on first use, so a subclass's constructor can
 * refuse before anything is opened.
 */
public abstract class BufferedBlockDevice {

	/** The modes handed to bd_open. */
	public static final int MODE_READ = 0, MODE_READ_WRITE = 1;

	private static final int DEFAULT_BUFSZ = 8192;

	private final String path;
	private final int mode;
	private boolean opened, closed;

	private final byte[] rbuf, wbuf;
	// file offset of rbuf[0] and the count of valid bytes in it
	private long rstart;
	private int rlen;
	// file offset of wbuf[0] and the count of bytes waiting in it
	private long wstart;
	private int wlen;
	// the position of the next read or write
	private long pos;

	/**
	 * @param rdbufsz read buffer size, 0 for the default
	 * @param wrbufsz write buffer size, 0 for the default
	 */
	protected BufferedBlockDevice(String path, String mode, long rdbufsz, long wrbufsz) throws IOException {
		if ("r".equals(mode)) {
			this.mode = MODE_READ;
		} else if ("rw".equals(mode)) {
			this.mode = MODE_READ_WRITE;
		} else {
			throw new IllegalArgumentException("Mode must be \"r\" or \"rw\": " + mode);
		}
		this.path = path;
		this.rbuf = new byte[rdbufsz > 0 ? (int) rdbufsz : DEFAULT_BUFSZ];
		this.wbuf = new byte[wrbufsz > 0 ? (int) wrbufsz : DEFAULT_BUFSZ];
	}

	protected abstract void bd_open(String path, int mode) throws IOException;

	protected abstract void bd_fsync() throws IOException;

	protected abstract void bd_fdatasync() throws IOException;

	protected abstract int bd_read(byte[] buf, int off, int len) throws IOException;

	protected abstract int bd_write(byte[] buf, int off, int len) throws IOException;

	protected abstract void bd_seek(long pos) throws IOException;

	protected abstract long bd_length() throws IOException;

	protected abstract void bd_close() throws IOException;

	private void open() throws IOException {
		if (closed) {
			throw new IOException("Device closed: " + path);
		}
		if (!opened) {
			bd_open(path, mode);
			opened = true;
		}
	}

	/**
	 * Reads up to len bytes at the current position.
	 *
	 * @return the count read, or -1 at the end of the device
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		open();
		flush();
		if (len == 0) {
			return 0;
		}
		if (pos < rstart || pos >= rstart + rlen) {
			bd_seek(pos);
			rstart = pos;
			rlen = Math.max(bd_read(rbuf, 0, rbuf.length), 0);
			if (rlen == 0) {
				return -1;
			}
		}
		int n = Math.min(len, (int) (rstart + rlen - pos));
		System.arraycopy(rbuf, (int) (pos - rstart), b, off, n);
		pos += n;
		return n;
	}

	/**
	 * Writes len bytes at the current position.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		open();
		if (mode == MODE_READ) {
			throw new IOException("Device opened read-only: " + path);
		}
		rlen = 0;
		if (wlen > 0 && (pos != wstart + wlen || wlen + len > wbuf.length)) {
			flush();
		}
		if (len >= wbuf.length) {
			bd_seek(pos);
			writeFully(b, off, len);
		} else {
			if (wlen == 0) {
				wstart = pos;
			}
			System.arraycopy(b, off, wbuf, wlen, len);
			wlen += len;
		}
		pos += len;
	}

	/** Moves the position of the next read or write. */
	public void seek(long pos) throws IOException {
		open();
		this.pos = pos;
	}

	/** The length of the device, with the buffered writes. */
	public long length() throws IOException {
		open();
		flush();
		return bd_length();
	}

	/** Writes the buffered bytes to the device. */
	public void flush() throws IOException {
		if (wlen > 0) {
			bd_seek(wstart);
			int n = wlen;
			wlen = 0;
			writeFully(wbuf, 0, n);
		}
	}

	/** Flushes, then makes the data and the metadata durable. */
	public void sync() throws IOException {
		open();
		flush();
		bd_fsync();
	}

	/** Flushes, then makes the data durable. */
	public void syncData() throws IOException {
		open();
		flush();
		bd_fdatasync();
	}

	/** Flushes and closes the device. */
	public void close() throws IOException {
		if (closed) {
			return;
		}
		try {
			if (opened) {
				flush();
			}
		} finally {
			closed = true;
			if (opened) {
				bd_close();
			}
		}
	}

	private void writeFully(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = bd_write(b, off, len);
			off += n;
			len -= n;
		}
	}
}
