/*
 * Writes, seeks, overwrites, syncs and reads a temporary file through the buffered block device
 * backed by the native library, comparing what reaches disk. It checks end of file, reads after
 * close, a read-only open that refuses writes, and a missing file.
 */
package com.wm.driver.data.fs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BufferedNativeBlockDevTest {

	/** A file written, read, sought, synced and closed through libNBM. */
	@Test
	void fileWrittenReadSoughtSyncedClosed() throws Exception {
		// Fails at once with a clear message if the native library cannot be loaded.
		assertTrue(BufferedNativeBlockDev.hasSysLib(), "libNBM must be on java.library.path");
		File f = File.createTempFile("nbm", ".dat");
		BufferedNativeBlockDev dev = new BufferedNativeBlockDev(f.getPath(), "rw", 8, 4);
		byte[] data = "hello, block device".getBytes(StandardCharsets.US_ASCII);
		dev.write(data, 0, 5);
		// Written in two pieces to go through the buffer in more than one call.
		dev.write(data, 5, data.length - 5);
		dev.seek(0);
		// Overwrites the first two bytes without changing the length.
		dev.write("HE".getBytes(StandardCharsets.US_ASCII), 0, 2);
		assertEquals(data.length, dev.length());
		dev.sync();
		// After sync, the bytes read straight from the file show the overwrite.
		assertEquals("HEllo, block device", new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII));

		byte[] buf = new byte[5];
		// Offset 7 is where "block" starts in "HEllo, block device"; three bytes give "blo", and
		// after syncData two more give "ck".
		dev.seek(7);
		assertEquals(3, dev.read(buf, 0, 3));
		dev.syncData();
		assertEquals(2, dev.read(buf, 3, 2));
		assertArrayEquals("block".getBytes(StandardCharsets.US_ASCII), buf);
		dev.seek(data.length);
		// At the end of the file a read returns -1, not 0.
		assertEquals(-1, dev.read(buf, 0, 5));
		dev.close();
		// Once the device is closed, a read throws IOException.
		assertThrows(IOException.class, () -> dev.read(buf, 0, 1));

		BufferedNativeBlockDev ro = new BufferedNativeBlockDev(f.getPath(), "r");
		assertEquals(data.length, ro.length());
		assertThrows(IOException.class, () -> ro.write(data, 0, 1));
		ro.close();
		// The missing file's error surfaces as an IOException, whether at open or at length.
		assertThrows(IOException.class, () -> new BufferedNativeBlockDev(f.getPath() + ".none", "r").length());
	}
}
