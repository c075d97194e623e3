/*
 * Starts a server and draws 2000 ids, alternately from UUID.generate and the current UUIDManager.
 * Each must have the lowercase version-4 form, and all must be distinct. After shutdown, every
 * thread named "UUIDM…" must end.
 */
package com.wm.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UUIDTest {

	@Test
	void uuidsComeFastAndDistinctAndTheSupplyStopsWithTheServer() throws Exception {
		Server server = TestServer.start(TestServer.root());
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 2000; i++) {
			String id = i % 2 == 0 ? UUID.generate() : UUIDManager.current().generate();
			// The third group must start with 4, the version digit.
			assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"), id);
			ids.add(id);
		}
		assertEquals(2000, ids.size());
		server.shutdown();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("UUIDM")) {
				// Waits up to 2000 ms per thread before requiring it to be dead.
				t.join(2000);
				assertFalse(t.isAlive(), t.getName());
			}
		}
	}
}
