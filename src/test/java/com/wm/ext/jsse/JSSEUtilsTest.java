/*
 * connect sets up a one-connection TLS server on the loopback address that presents a given
 * certificate, and a client socket that accepts any certificate, so that only JSSEUtils' own
 * checks decide the outcome. The first test checks extendedCertificateValidations on the peer's
 * host names and key purpose, both with and without the key purpose setting. The second checks how
 * the Entrust and IAIK security providers are ordered at startup and moved, and the FIPS mode
 * flag. Each test starts and shuts down its own server.
 */
package com.wm.ext.jsse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.security.TestCerts;
import com.wm.util.Config;

class JSSEUtilsTest {

	/** A TLS server on 127.0.0.1 presenting the certificate, and a client socket connected to it. */
	static SSLSocket connect(KeyPair key, X509Certificate cert) throws Exception {
		// An in-memory JKS store; load(null, null) initialises it empty.
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		// The same password "pw" protects the key entry and opens it in the key manager below.
		ks.setKeyEntry("peer", key.getPrivate(), "pw".toCharArray(), new X509Certificate[] {cert});
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "pw".toCharArray());
		SSLContext sc = SSLContext.getInstance("TLS");
		// With no trust managers given, the server side uses the default ones.
		sc.init(kmf.getKeyManagers(), null, null);
		// Port 0 takes any free port; the backlog of 1 and the loopback address keep the server to
		// this one local client.
		SSLServerSocket ss = (SSLServerSocket) sc.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Accepts a single connection, completes the handshake, then blocks on read until the
			// client closes, and closes the server socket at the end.
			try (SSLSocket s = (SSLSocket) ss.accept()) {
				s.startHandshake();
				s.getInputStream().read();
			} catch (IOException e) {
				// the client has gone
			} finally {
				try {
					ss.close();
				} catch (IOException e) {
					// closed
				}
			}
		});
		// Daemon, so a connection that never closes does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		SSLContext cc = SSLContext.getInstance("TLS");
		// This trust manager accepts any chain, so the self-signed certificate passes the
		// handshake.
		cc.init(null, new TrustManager[] {new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		}}, null);
		SSLSocket c = (SSLSocket) cc.getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
		// The handshake is done before returning, so the peer certificates are there to check.
		c.startHandshake();
		return c;
	}

	@Test
	void peerHostNameAndKeyPurposeChecked() throws Exception {
		Server server = TestServer.start(TestServer.root("watt.security.ssl.keypurposeverification", "true"));
		try {
			KeyPair key = TestCerts.keyPair();
			// Self-signed, with subject and issuer the same and signed by its own key, for server
			// authentication, with the names localhost and *.peer.test.
			X509Certificate web = TestCerts.cert("CN=peer", key, "CN=peer", key.getPrivate(), -1, 30, false,
					KeyPurposeId.id_kp_serverAuth, "localhost", "*.peer.test");
			try (SSLSocket s = connect(key, web)) {
				// The third argument is accepted in either case as "true" or "TRUE".
				JSSEUtils.extendedCertificateValidations(s, "localhost", "true");
				JSSEUtils.extendedCertificateValidations(s, "api.peer.test", "TRUE");
				// The wildcard covers a single label, so api.peer.test matches and a.api.peer.test
				// does not.
				assertThrows(IOException.class, () -> JSSEUtils.extendedCertificateValidations(s, "a.api.peer.test", "TRUE"));
				IOException e = assertThrows(IOException.class, () -> JSSEUtils.extendedCertificateValidations(s, "other.test", "TRUE"));
				assertTrue(e.getMessage().contains("other.test"), e.getMessage());
				// With null as the third argument, the host name is not checked and the mismatch
				// passes.
				JSSEUtils.extendedCertificateValidations(s, "other.test", null);
			}
			X509Certificate client = TestCerts.cert("CN=localhost", key, "CN=localhost", key.getPrivate(), -1, 30, false,
					KeyPurposeId.id_kp_clientAuth);
			try (SSLSocket s = connect(key, client)) {
				// A certificate for client authentication only fails the key purpose check while
				// the setting is true.
				assertThrows(IOException.class, () -> JSSEUtils.extendedCertificateValidations(s, "localhost", "true"));
				// With the setting at "log", the same certificate passes.
				Config.setProperty("watt.security.ssl.keypurposeverification", "log");
				JSSEUtils.extendedCertificateValidations(s, "localhost", "true");
			}
		} finally {
			server.shutdown();
		}
	}

	@Test
	void toolkitProvidersInstalledAndMoved() throws Exception {
		// Entrust position 1 puts Entrust first, with IAIK right after it, as the next lines
		// assert.
		Server server = TestServer.start(TestServer.root("watt.net.ssl.entrustProvider.position", "1"));
		try {
			Provider[] p = Security.getProviders();
			assertEquals("Entrust", p[0].getName());
			assertEquals("IAIK", p[1].getName());
			// The first call moves a provider and returns true; afterwards IAIK is last, and a
			// second call returns false.
			assertTrue(EntrustUtils.checkAndMoveEntrustToLast());
			p = Security.getProviders();
			assertEquals("IAIK", p[p.length - 1].getName());
			assertFalse(EntrustUtils.checkAndMoveEntrustToLast());

			System.setProperty(EntrustUtils.PROP_ENTRUST_FIPS_MODE, "true");
			EntrustUtils.initFIPSMode();
			assertTrue(EntrustUtils.runningInFipsMode);
		} finally {
			// The FIPS property and flag are reset in finally so that later tests do not run in
			// FIPS mode.
			System.clearProperty(EntrustUtils.PROP_ENTRUST_FIPS_MODE);
			EntrustUtils.setRunningInFipsMode(false);
			server.shutdown();
		}
	}
}
