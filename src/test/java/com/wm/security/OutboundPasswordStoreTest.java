/*
 * Starts a server on a fresh root and stores a password under a handle. It then shuts the server
 * down and checks that the store file on disk does not contain the plaintext. A second start on
 * the same root must read the password and its encryption code back, then remove them. Last, it
 * checks that init refuses a null password manager and keeps the store already running.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.talrero.sc.security.passman.PasswordManagerFactory;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

class OutboundPasswordStoreTest {

	/** Store, read and remove by handle, kept encrypted across a restart. */
	@Test
	void storeReadRemoveByHandle() throws Exception {
		File root = TestServer.root();
		Server server = TestServer.start(root);
		// Fetched again after each start instead of reusing the reference from before the restart.
		OutboundPasswordStore store = OutboundPasswordStore.getStore();
		assertTrue(store.storePassword("wm.is.admin.ftp", new WmSecureString("s3cret!"), "code1"));
		assertTrue(store.handleInUse("wm.is.admin.ftp"));
		server.shutdown();

		// The file is read between the two runs, when everything stored has been written out by
		// shutdown.
		byte[] file = Files.readAllBytes(new File(root, "config/" + PasswordManagerFactory.STORE_FILE).toPath());
		// ISO-8859-1 maps each byte to exactly one character, so the plaintext search works over
		// any byte content of the file.
		assertFalse(new String(file, StandardCharsets.ISO_8859_1).contains("s3cret"));

		server = TestServer.start(root);
		store = OutboundPasswordStore.getStore();
		assertEquals("s3cret!", store.retrievePassword("wm.is.admin.ftp").toString());
		assertEquals("code1", store.retrieveEncryptionCode("wm.is.admin.ftp"));
		assertTrue(store.removePassword("wm.is.admin.ftp"));
		assertNull(store.retrievePassword("wm.is.admin.ftp"));
		// Removing a handle that is already gone returns false rather than throwing, and
		// afterwards the handle is no longer reported as in use.
		assertFalse(store.removePassword("wm.is.admin.ftp"));
		assertFalse(store.handleInUse("wm.is.admin.ftp"));

		// no manager: refused, the running store stays
		PasswordManagerException e = assertThrows(PasswordManagerException.class, () -> OutboundPasswordStore.init(null));
		assertEquals("The outbound password store needs a password manager", e.getMessage());
		// A failed init must leave getStore returning the same instance as before.
		assertSame(store, OutboundPasswordStore.getStore());
		server.shutdown();
	}
}
