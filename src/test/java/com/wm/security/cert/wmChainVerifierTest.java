/*
 * Tests wmChainVerifier against an explicit trust set, and then against the server's configured
 * stores. All certificates are built once: a trusted CA with a leaf and an expired leaf, a second
 * CA with its own leaf, and a leaf that names the trusted CA but is signed by the other key. The
 * second test creates trust and key stores, restarts on the same root with settings that name
 * them, and checks the default verifier and wmTrustDecider. It finally changes the trust store
 * alias at runtime and waits for the default verifier to follow.
 */
package com.wm.security.cert;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.Principal;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.security.TestCerts;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.wmTrustDecider;
import com.wm.util.Config;
import com.wm.util.LocalizedCertificateException;

class wmChainVerifierTest {

	/**
	 * Shared by both tests; certs fills them once, before any test runs.
	 */
	static KeyPair caKey, leafKey, otherKey;
	static X509Certificate ca, leaf, expired, other, otherLeaf, forged;

	@BeforeAll
	static void certs() throws Exception {
		caKey = TestCerts.keyPair();
		leafKey = TestCerts.keyPair();
		otherKey = TestCerts.keyPair();
		ca = TestCerts.ca("CN=Trusted CA", caKey);
		// Valid from a day ago for 30 days, issued and signed by the trusted CA.
		leaf = TestCerts.cert("CN=peer", leafKey, "CN=Trusted CA", caKey.getPrivate(), -1, 30, false, null);
		// Validity runs from 30 days ago to yesterday, so it has already expired.
		expired = TestCerts.cert("CN=old peer", leafKey, "CN=Trusted CA", caKey.getPrivate(), -30, -1, false, null);
		other = TestCerts.ca("CN=Other CA", otherKey);
		otherLeaf = TestCerts.cert("CN=stranger", leafKey, "CN=Other CA", otherKey.getPrivate(), -1, 30, false, null);
		// Names the trusted CA as issuer but is signed with the other CA's key, so its signature
		// check against ca fails.
		forged = TestCerts.cert("CN=forged", leafKey, "CN=Trusted CA", otherKey.getPrivate(), -1, 30, false, null);
	}

	@Test
	void chainsVerifiedAgainstTheTrustSet() throws Exception {
		wmChainVerifier v = new wmChainVerifier();
		v.allowExpiredChains(false);
		// Before setTrustedCertificates is called, isTrustedChain accepts a chain from the
		// untrusted CA.
		assertTrue(v.isTrustedChain(new X509Certificate[] {otherLeaf, other}));
		v.setTrustedCertificates(new X509Certificate[] {ca});
		assertTrue(v.verifyChain(new X509Certificate[] {leaf, ca}));
		// Given in reverse order with the flag set, the chain is still accepted.
		assertTrue(v.verifyChain(new X509Certificate[] {ca, leaf}, true));
		// A lone leaf is trusted because its issuer is in the trust set.
		assertTrue(v.isTrustedChain(new X509Certificate[] {leaf}));
		assertFalse(v.isTrustedChain(new X509Certificate[] {otherLeaf, other}));
		// allowExpiredChains(false) makes the expired leaf raise CertificateExpiredException
		// rather than return false.
		assertThrows(CertificateExpiredException.class, () -> v.verifyChain(new X509Certificate[] {expired, ca}));
		// out of order, the rebuilt chain still reaches the expired root
		X509Certificate oldRoot = TestCerts.cert("CN=Old CA", caKey, "CN=Old CA", caKey.getPrivate(), -30, -1, true, null);
		X509Certificate inter = TestCerts.cert("CN=Inter", otherKey, "CN=Old CA", caKey.getPrivate(), -1, 30, true, null);
		X509Certificate deep = TestCerts.cert("CN=deep", leafKey, "CN=Inter", otherKey.getPrivate(), -1, 30, false, null);
		// The chain is supplied as deep, root, inter; the verifier still reaches the expired root
		// and throws.
		assertThrows(CertificateExpiredException.class, () -> v.verifyChain(new X509Certificate[] {deep, oldRoot, inter}));
		// A bad signature surfaces as LocalizedCertificateException, not as a false result.
		assertThrows(LocalizedCertificateException.class, () -> v.verifyChain(new X509Certificate[] {forged, ca}));
	}

	@Test
	void defaultVerifierAndTrustDeciderFollowTheSettings() throws Exception {
		File dir = TestServer.root();
		Server s = TestServer.start(dir);
		ISKeyStoreManager m = ISKeyStoreManager.getInstance();
		// The trust store file holds only ca, under the store password "pw".
		m.createTrustStore(TestCerts.store("CVTRUST", TestCerts.jks(new File(dir, "t.jks"), "pw", null, null, null, null, ca), "pw"));
		m.createTrustStore(TestCerts.store("CVOTHER", TestCerts.jks(new File(dir, "o.jks"), "pw", null, null, null, null, other), "pw"));
		// The key store has one key entry, alias "me" with key password "kp", carrying the chain
		// leaf then ca.
		m.createKeyStore(TestCerts.store("CVKEYS", TestCerts.jks(new File(dir, "k.jks"), "pw", "me", leafKey.getPrivate(), "kp",
				new X509Certificate[] {leaf, ca}), "pw", "me", "kp"));
		s.shutdown();

		// started again on the same root, whose password store holds the store passwords
		File settings = TestServer.root("watt.security.trustStoreAlias", "CVTRUST", "watt.security.ssl.keyStoreAlias", "CVKEYS",
				"watt.security.ssl.keyAlias", "me", "watt.security.ssl.ignoreExpiredChains", "true");
		Files.copy(new File(settings, "config/server.cnf").toPath(), new File(dir, "config/server.cnf").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		s = TestServer.start(dir);
		try {
			// A fresh verifier accepts the expired leaf because ignoreExpiredChains is now true.
			assertTrue(new wmChainVerifier().verifyChain(new X509Certificate[] {expired, ca}));
			assertTrue(wmChainVerifier.getDefault().isTrustedChain(new X509Certificate[] {leaf, ca}));
			assertFalse(wmChainVerifier.getDefault().isTrustedChain(new X509Certificate[] {otherLeaf, other}));

			wmTrustDecider d = new wmTrustDecider();
			// With null arguments, the decider takes its trust store and key from the configured
			// aliases.
			d.init(null, null, null);
			assertTrue(d.isTrustedPeer(new X509Certificate[] {leaf, ca}));
			assertFalse(d.isTrustedPeer(new X509Certificate[] {otherLeaf, other}));
			assertFalse(d.isTrustedPeer(new X509Certificate[] {forged, ca}));
			assertTrue(leafKey.getPrivate().equals(d.getPrivateKey()));
			// A chain is returned only when the requested issuer list contains the CA that issued
			// the key's certificate; for the other CA the result is null.
			assertArrayEquals(new X509Certificate[] {leaf, ca}, d.getCertificate(null, new Principal[] {ca.getSubjectDN()}, "RSA"));
			assertNull(d.getCertificate(null, new Principal[] {other.getSubjectDN()}, "RSA"));

			wmTrustDecider o = new wmTrustDecider();
			// Naming CVOTHER overrides the configured trust store for this decider alone.
			o.init("CVOTHER", null, null);
			assertTrue(o.isTrustedPeer(new X509Certificate[] {otherLeaf, other}));
			assertFalse(o.isTrustedPeer(new X509Certificate[] {leaf, ca}));

			Config.setProperty(wmChainVerifier.TRUST_STORE_ALIAS_PROP, "CVOTHER");
			// The alias change is polled for up to 200 times 50 ms, 10 seconds in all, until the
			// default verifier trusts the other CA's chain.
			for (int i = 0; i < 200 && !wmChainVerifier.getDefault().isTrustedChain(new X509Certificate[] {otherLeaf, other}); i++) {
				Thread.sleep(50);
			}
			assertTrue(wmChainVerifier.getDefault().isTrustedChain(new X509Certificate[] {otherLeaf, other}));
			// The switch replaces the trust set, so the first CA's chain is no longer trusted.
			assertFalse(wmChainVerifier.getDefault().isTrustedChain(new X509Certificate[] {leaf, ca}));
		} finally {
			s.shutdown();
		}
	}
}
