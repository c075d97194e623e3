/*
 * Starts a server on a temporary root and checks that its settings and home directory are visible
 * through Config, and that shutdown stops it. Also runs Server's main in a child JVM on a
 * directory with no settings, and ServerProperties' main on a small file, capturing what each
 * prints.
 */
package com.wm.app.b2b.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.wm.util.Config;
import com.wm.util.ServerProperties;

class ServerTest {

	@Test
	void startsServesSettingsAndStops() throws Exception {
		File root = TestServer.root("watt.test.greeting", "hello");
		Server server = TestServer.start(root);
		try {
			assertTrue(server.isRunning());
			assertEquals("hello", Config.getProperty("watt.test.greeting"));
			// The home directory setting holds the root's absolute path.
			assertEquals(root.getAbsolutePath(), Config.getProperty(Server.HOME_DIR));
		} finally {
			server.shutdown();
		}
		// Checked after the finally block, so it runs only once shutdown has returned.
		assertFalse(server.isRunning());
	}

	@Test
	void mainSaysWhenTheRootHasNoSettings() throws Exception {
		File empty = Files.createTempDirectory("empty-root").toFile();
		// The child JVM's exit status is read through waitFor, and its output is written to
		// out.txt in the directory.
		assertEquals(1, TestServer.java(empty, Server.class, empty.getPath()).start().waitFor());
		assertTrue(Files.readString(new File(empty, "out.txt").toPath()).contains("config/server.cnf"));
	}

	@Test
	void serverPropertiesMainDumpsAFile() throws Exception {
		File cnf = File.createTempFile("props", ".cnf");
		Files.writeString(cnf.toPath(), "watt.debug.level=info\nwatt.a=1\n");
		// System.out is swapped for a buffer and restored in finally, so a failure in main does
		// not leave the JVM's output redirected.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			ServerProperties.main(new String[] { cnf.getPath() });
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out.contains("watt.a=1"), out);
		// The info level in the file is printed as debug.
		assertTrue(out.contains("watt.debug.level=debug"), out);
	}
}
