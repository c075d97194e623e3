/*
 * Drives the keystore manager through a running server: creating, describing, using, refreshing
 * and deleting a keystore, then loading, editing and deleting truststores. Certificates come from
 * a CA and leaf pair built once before all tests, and each test writes its own JKS file under the
 * server root. Key passwords end up in the outbound password store, which the tests read to check
 * what create and delete leave behind.
 */
package com.wm.security.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.talrero.is.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.TestCerts;
import com.wm.util.ServerException;

class ISKeyStoreManagerTest {

	/**
	 * Shared by every test: one server and one CA-signed leaf, built once before all tests and
	 * shut down after all of them.
	 */
	static Server server;
	static File root;
	static KeyPair caKey, leafKey;
	static X509Certificate ca, leaf;

	@BeforeAll
	static void start() throws Exception {
		root = TestServer.root();
		server = TestServer.start(root);
		caKey = TestCerts.keyPair();
		leafKey = TestCerts.keyPair();
		ca = TestCerts.ca("CN=Store CA", caKey);
		// Signed with the CA key; the expiration check below reports this certificate as expiring
		// within 30 days.
		leaf = TestCerts.cert("CN=leaf", leafKey, "CN=Store CA", caKey.getPrivate(), -1, 10, false, null);
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	@Test
	void keystoreCreatedDescribedUsedRefreshedAndDeleted() throws Exception {
		ISKeyStoreManager m = ISKeyStoreManager.getInstance();
		File ksFile = TestCerts.jks(new File(root, "ks.jks"), "spw", "k1", leafKey.getPrivate(), "kpw",
				new X509Certificate[] {leaf, ca}, ca);
		List<String> told = new ArrayList<String>();
		// The listener records the store name each time KS1 is announced: once on create and again
		// on refresh.
		m.registerKeystoreListener(told::add, "KS1");

		m.createKeyStore(TestCerts.store("KS1", ksFile, "spw", "k1", "kpw"));
		File cfg = new File(m.getKeyStoreConfigFileName(null, "KS1"));
		// The config file name is the store name lower-cased plus "_ks_config.xml".
		assertTrue(cfg.getName().equals("ks1_ks_config.xml") && cfg.isFile());
		assertEquals(List.of("KS1"), told);
		// The alias password is kept under a key built from a fixed prefix, the store name and the
		// alias.
		assertEquals("kpw", OutboundPasswordStore.getSCPasswordManager().retrievePassword("wm.security.keystore.KS1.k1").toString());

		IDataMap desc = new IDataMap(m.getKeyStoreAsIData("KS1"));
		assertEquals("true", desc.getAsString("isLoaded"));
		assertEquals("false", desc.getAsString("nullKSPassword"));
		IDataMap alias = new IDataMap(desc.getAsIDataArray("configuredKeyAliases")[0]);
		assertEquals("k1", alias.getAsString("keyAlias"));
		assertEquals("false", alias.getAsString("nullPassword"));
		// The CA entry in the file is listed under the alias cert0.
		assertArrayEquals(new String[] {"cert0"}, desc.getAsStringArray("certficateAliases"));

		KeyStore.PrivateKeyEntry e = ISKeyStoreAccessorUtil.getPrivateKeyEntry("KS1", "k1");
		assertEquals(leafKey.getPrivate(), e.getPrivateKey());
		assertArrayEquals("kpw".toCharArray(), ISKeyStoreAccessorUtil.getAliasPassword("KS1", "k1"));
		// Naming an alias that is not configured fails instead of returning the store.
		assertThrows(ServerException.class, () -> m.getKeyStore("KS1:nokey"));

		Map<String, Set<ISKeyStoreManager.CertificateDetail>> exp = m.getKeystoresOnExpiration(30);
		// Either day count is accepted as the days left, so the check holds wherever within a day
		// the run falls.
		assertTrue(exp.get("expiring").contains(new ISKeyStoreManager.CertificateDetail(leaf, "KS1", 9))
				|| exp.get("expiring").contains(new ISKeyStoreManager.CertificateDetail(leaf, "KS1", 10)));
		assertTrue(exp.get("expired").isEmpty());

		ISKeyStoreAccessorUtil.refreshStore("KS1", true);
		assertEquals(2, told.size());

		// With false the keystore file stays on disk; only its config file and its stored password
		// are removed.
		m.deleteKeyStore(null, "KS1", false);
		assertFalse(cfg.exists());
		assertTrue(ksFile.exists());
		assertNull(OutboundPasswordStore.getSCPasswordManager().retrievePassword("wm.security.keystore.KS1"));
		assertThrows(ServerException.class, () -> m.getKeyStore("KS1"));
	}

	@Test
	void truststoreLoadedInMemoryEditedWithItsTemporaryPassword() throws Exception {
		ISKeyStoreManager m = ISKeyStoreManager.getInstance();
		File tsFile = TestCerts.jks(new File(root, "ts.jks"), "tpw", null, null, null, null, ca);
		assertThrows(ServerException.class, () -> m.createTrustStore(TestCerts.store("TS1", tsFile, "wrong")));
		// With no password the create fails with a message saying it timed out.
		ServerException timedOut = assertThrows(ServerException.class, () -> m.createTrustStore(TestCerts.store("TS1", tsFile, null)));
		assertTrue(timedOut.getMessage().contains("timed out"), timedOut.getMessage());

		ISKeyStoreWrapper loaded = m.loadTrustStore(TestCerts.store("TS1", tsFile, "tpw"));
		assertNull(loaded.getErrorMessage());
		// No password is passed, yet the edit succeeds and writes the config, using the password
		// given to the load just before.
		m.editTrustStore(TestCerts.store("TS1", tsFile, null));
		assertTrue(new File(m.getTrustStoreConfigFileName(null, "TS1")).isFile());
		assertEquals(ca, ISKeyStoreAccessorUtil.getTrustedCertificates("TS1")[0]);
		assertEquals(ca, ISKeyStoreAccessorUtil.getCertifcate("TS1", "cert0"));
		assertTrue(List.of(m.listTrustStoreNames()).contains("TS1"));
		// With true the truststore file is deleted as well.
		m.deleteTrustStore(null, "TS1", true);
		assertFalse(tsFile.exists());
	}

	@Test
	void expiredCertificateReported() throws Exception {
		ISKeyStoreManager m = ISKeyStoreManager.getInstance();
		// Its validity lies wholly in the past, so the truststore expiration check lists it as
		// expired.
		X509Certificate old = TestCerts.cert("CN=old", leafKey, "CN=Store CA", caKey.getPrivate(), -10, -1, false, null);
		File tsFile = TestCerts.jks(new File(root, "old.jks"), "tpw", null, null, null, null, old);
		m.createTrustStore(TestCerts.store("TSOLD", tsFile, "tpw"));
		Set<ISKeyStoreManager.CertificateDetail> expired = m.getTruststoresOnExpiration(30).get("expired");
		assertTrue(expired.contains(new ISKeyStoreManager.CertificateDetail(old, "TSOLD")));
		assertNotNull(m.getTrustStoreAsIData("TSOLD"));
		m.deleteTrustStore(null, "TSOLD", true);
	}
}
