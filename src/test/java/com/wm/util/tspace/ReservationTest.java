/*
 * Drives a file-backed reservation under a running test server. It is written and read back, and
 * its file must sit in the tspace directory under the server root. A copy restored from its IData
 * shares and appends to that file. Removing the last reference deletes the file, and shutdown
 * deletes any leftovers.
 */
package com.wm.util.tspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;

class ReservationTest {

	@Test
	void dataWrittenReadBackAndReleased() throws Exception {
		Server server = TestServer.start(TestServer.root());
		File dir = new File(server.getRoot(), "tspace");
		try {
			BaseReservation r = new Reservation_FileImpl(100, new Date(System.currentTimeMillis() + 60000), 1);
			// The zero byte checks that data is not cut at a NUL.
			byte[] data = "parked data\0with a zero byte".getBytes(StandardCharsets.UTF_8);
			// try-with-resources closes the writer before the read below.
			try (OutputStream out = r.getOutputStream()) {
				out.write(data);
			}
			try (InputStream in = r.getInputStream()) {
				assertTrue(in instanceof ReservationInputStream);
				assertArrayEquals(data, in.readAllBytes());
			}
			File file = new File(r.getLocation().toURI());
			assertEquals(dir, file.getParentFile());

			// a copy restored from its IData reads the same file, and appends to it
			Reservation_FileImpl copy = new Reservation_FileImpl(1, null, 1);
			// Releases whatever the fresh copy holds before it takes over r's state.
			copy.releaseResource();
			copy.setIData(((Reservation_FileImpl) r).getIData());
			assertEquals(r.toString(), copy.toString());
			try (OutputStream out = copy.getOutputStream()) {
				out.write('!');
			}
			try (InputStream in = copy.getInputStream()) {
				// One byte longer than the data shows that both objects use the same file.
				assertEquals(data.length + 1, in.readAllBytes().length);
			}

			// the last reference gone, the file is deleted
			r.removeReference();
			assertFalse(file.exists());
			assertNull(r.getLocation());
			copy.releaseResource();

			// shutdown deletes what is left
			new Reservation_FileImpl(1, null, 1).getOutputStream().write(1);
			assertEquals(1, dir.list().length);
		} finally {
			server.shutdown();
		}
		assertEquals(0, dir.list().length);
	}
}
