/*
 * Sets server and package variables, plain and secure, through a running server, restarts it, and
 * checks what was saved to each globalVariables.cnf and what reads back, including scope lookup
 * and secrets removed from the password stores.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.security.OutboundPasswordStore;

class GlobalVariablesTest {

	/** Server and package variables, plain and secure, set, read, saved at stop and read back. */
	@Test
	void setSaveAndReload() throws Exception {
		File root = TestServer.root();
		// The package directory exists before start, and its config folder is where the variables
		// of pkgA are saved.
		new File(root, "packages/pkgA").mkdirs();
		Server server = TestServer.start(root);
		GlobalVariables gv = GlobalVariables.getInstance();
		gv.put("host", "db.local", false);
		gv.put("dbPass", "topsecret", true);
		gv.put("user", "server-user", false);
		gv.put("token", "srv", true);
		PackageVariables pv = PackageVariables.getInstance();
		pv.put("pkgA", "user", "pkg-user", false);
		pv.put("pkgA", "token", "pkg-token", true);
		assertEquals("srv", gv.getDecryptedValue("token"));
		pv.putWithNewHandle("pkgA", "apiKey", "k-123", true);
		server.shutdown();

		String saved = Files.readString(new File(root, "config/globalVariables.cnf").toPath())
				+ Files.readString(new File(root, "packages/pkgA/config/globalVariables.cnf").toPath());
		// Neither saved file holds the plain value of a secret.
		assertFalse(saved.contains("topsecret") || saved.contains("k-123"));

		server = TestServer.start(root);
		gv = GlobalVariables.getInstance();
		assertEquals("db.local", gv.getDecryptedValue("host"));
		assertEquals("topsecret", gv.getDecryptedValue("dbPass"));
		// A secure variable stores a handle, gvhandle. followed by its key; the plain value is
		// looked up by that handle in the password store.
		assertEquals("gvhandle.dbPass", gv.get("dbPass").getValue());
		assertEquals("k-123", gv.getDecryptedValue("pkgA", "apiKey"));
		// the package's value wins unless the scope is named
		assertEquals("pkg-user", gv.getDecryptedValue("pkgA", "user"));
		assertEquals("server-user", gv.getDecryptedValue("pkgA", "server:user"));
		assertEquals("pkg-user", gv.getDecryptedValue("pkgA", "package:user"));
		// An empty package name reads the server's value.
		assertEquals("server-user", gv.getDecryptedValue("", "user"));
		// the package's secret is its own: kept apart from the server's, and back after a restart
		assertEquals("pkg-token", gv.getDecryptedValue("pkgA", "token"));
		PackageVariables.getInstance().remove("pkgA", "token");
		// Removing the package's token leaves the server's token, srv, in place.
		assertEquals("srv", gv.getDecryptedValue("token"));

		// a secret gone from the store reads as null
		OutboundPasswordStore.getStore().removePassword("gvhandle.dbPass");
		assertNull(gv.getDecryptedValue("dbPass"));
		assertNull(PackageVariables.getInstance().getDecryptedValue("pkgA", "missing"));
		// Package secrets sit in a per-package store, under a handle that includes the package
		// name.
		PackageVariables.getInstance().getPackageOutboundPasswordStores().get("pkgA").removePassword("gvhandle.pkgA.apiKey");
		assertNull(PackageVariables.getInstance().getDecryptedValue("pkgA", "apiKey"));

		gv.remove("host");
		assertFalse(gv.keyExists("host"));
		// Removing host leaves the other keys in place.
		assertTrue(gv.keyExists("user"));
		server.shutdown();
	}
}
