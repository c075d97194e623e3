/*
 * Exercises the file helpers on temporary directories: writing, appending, backups, filtered and
 * full directory copies, recursive delete, and zip extraction, including refusal of entries that
 * would land outside the target. The last test starts a server so the path traversal check can
 * read its configured action.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class FilesTest {

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Builds an in-memory zip whose entries each hold their own name as UTF-8 content, so a test
	 * can tell where each entry landed by reading it back.
	 */
	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(buf)) {
			for (String name : names) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(bytes(name));
				zos.closeEntry();
			}
		}
		return buf.toByteArray();
	}

	@Test
	void fileOperations() throws IOException {
		File dir = java.nio.file.Files.createTempDirectory("files").toFile();
		File a = new File(dir, "src/ns/node.idf");
		a.getParentFile().mkdirs();
		Files.write(a, bytes("ab"));
		Files.append(a, bytes("c"));
		Files.write(new File(dir, "src/ns/other.txt"), bytes("x"));
		assertEquals("abc", new String(Files.readFully(a), StandardCharsets.UTF_8));
		assertEquals(new File(dir, "src/ns/node.idf.bak"), Files.backup(a));
		// A second backup of the same file, while node.idf.bak exists, yields node.idf.bak.bak.
		Files.backup(a);
		assertTrue(new File(dir, "src/ns/node.idf.bak.bak").isFile());
		// With the fourth argument true only node.idf is copied; other.txt and both backups are
		// left out.
		assertTrue(Files.copy(new File(dir, "src"), new File(dir, "idf"), true, true));
		assertArrayEquals(new String[] {"node.idf"}, new File(dir, "idf/ns").list());
		assertTrue(Files.copy(new File(dir, "src"), new File(dir, "all"), true));
		// The full copy holds all four: node.idf, other.txt, node.idf.bak and node.idf.bak.bak.
		assertEquals(4, new File(dir, "all/ns").list().length);
		// Argument order is parent first, child second.
		assertTrue(Files.isChildOf(dir, a));
		assertFalse(Files.isChildOf(a, dir));
		assertTrue(Files.rmrf(dir));
		assertFalse(dir.exists());
	}

	@Test
	void unzipRefusesAnEntryThatEscapes() throws IOException {
		File dir = java.nio.file.Files.createTempDirectory("unzip").toFile();
		Files.unzip(new ByteArrayInputStream(zip("a/b.txt")), new File(dir, "out"));
		assertEquals("a/b.txt", new String(Files.readFully(new File(dir, "out/a/b.txt")), StandardCharsets.UTF_8));
		// Relative to out2, "../evil.txt" would resolve into the temp directory itself, which is
		// where the check below looks.
		IOException e = assertThrows(IOException.class, () -> Files.unzip(new ByteArrayInputStream(zip("../evil.txt")), new File(dir, "out2")));
		assertTrue(e.getMessage().contains("evil.txt"), e.getMessage());
		assertFalse(new File(dir, "evil.txt").exists());
		// names written in IBM437: the second is not UTF-8, so the archive is read again from its start
		ByteArrayOutputStream dos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(dos, java.nio.charset.Charset.forName("IBM437"))) {
			for (String name : new String[] {"a.txt", "\u00e9.txt", "z.txt"}) {
				zos.putNextEntry(new ZipEntry(name));
				zos.write(bytes(name));
				zos.closeEntry();
			}
		}
		Files.unzip(new ByteArrayInputStream(dos.toByteArray()), new File(dir, "dos"));
		// z.txt follows the entry whose name is not UTF-8, so its content shows extraction reached
		// the last entry.
		assertEquals("z.txt", new String(Files.readFully(new File(dir, "dos/z.txt")), StandardCharsets.UTF_8));
	}

	@Test
	void pathTraversalGuard() throws IOException {
		// The server starts with the violation action set to exception, so a path outside the base
		// throws.
		File root = TestServer.root("watt.server.file.pathViolation.action", "exception");
		Server server = TestServer.start(root);
		try {
			File uploads = new File(root, "uploads");
			// A path inside the base directory passes without error.
			Files.detectPathTraversalVulnerability(uploads, new File(uploads, "a.txt").getPath());
			SecurityException e = assertThrows(SecurityException.class,
					() -> Files.detectPathTraversalVulnerability(uploads, new File(root, "config/server.cnf").getPath()));
			assertTrue(e.getMessage().contains("server.cnf"), e.getMessage());
			assertThrows(SecurityException.class,
					() -> Files.detectPathTraversalVulnerability(uploads, uploads.getPath() + "/../../etc/passwd"));
			// With the action property cleared, the same outside path no longer throws.
			Config.setProperty("watt.server.file.pathViolation.action", null);
			Files.detectPathTraversalVulnerability(uploads, new File(root, "config/server.cnf").getPath());
		} finally {
			server.shutdown();
		}
	}
}
