/*
 * Checks Util's loaders for keys and certificates. Private keys are read from DER PKCS#8, from PEM
 * PKCS#8 and from PEM PKCS#1, and a public key from PEM. A key file is loaded together with a
 * chain whose files mix PEM and DER, and a directory of certificates is scanned. Two PEM
 * certificates in one buffer are parsed, and a chain is built from candidate issuers. A CA and a
 * leaf certificate are created fresh for the run, inside a started server.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;

class UtilTest {

	static String pem(String type, byte[] der) {
		// MIME Base64 breaks the body into 76-character lines, as PEM readers expect.
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	@Test
	void keysAndChainsLoadedFromPemAndDer() throws Exception {
		Server server = TestServer.start(TestServer.root());
		try {
			File dir = new File(server.getRoot(), "certs");
			dir.mkdirs();
			KeyPair caKey = TestCerts.keyPair(), key = TestCerts.keyPair();
			X509Certificate ca = TestCerts.ca("CN=Util CA", caKey);
			X509Certificate leaf = TestCerts.cert("CN=util", key, "CN=Util CA", caKey.getPrivate(), -1, 30, false, null);

			byte[] pkcs8 = key.getPrivate().getEncoded();
			StringWriter pkcs1 = new StringWriter();
			try (JcaPEMWriter w = new JcaPEMWriter(pkcs1)) {
				// Writing the whole KeyPair makes JcaPEMWriter emit the traditional RSA PRIVATE
				// KEY block, which is the PKCS#1 form.
				w.writeObject(key);
			}
			assertEquals(key.getPrivate(), Util.loadRSAPrivateKey(pkcs8));
			assertEquals(key.getPrivate(), Util.loadRSAPrivateKey(pem(Util.PRIVATE_KEY, pkcs8).getBytes()));
			assertEquals(key.getPrivate(), Util.loadRSAPrivateKey(pkcs1.toString().getBytes()));
			// Input with no recognisable key must throw InvalidKeyException rather than return
			// null.
			assertThrows(InvalidKeyException.class, () -> Util.loadRSAPrivateKey("no key".getBytes()));
			assertEquals(key.getPublic(), Util.loadPublicKey(pem(Util.PUBLIC_KEY, key.getPublic().getEncoded()).getBytes(), "RSA"));

			File keyFile = new File(dir, "key.pem");
			Files.writeString(keyFile.toPath(), pkcs1.toString());
			File leafFile = new File(dir, "leaf.pem"), caFile = new File(dir, "ca.der");
			Files.writeString(leafFile.toPath(), pem("CERTIFICATE", leaf.getEncoded()));
			Files.write(caFile.toPath(), ca.getEncoded());
			// The leaf file is PEM and the CA file is raw DER, so one call has to handle both
			// encodings.
			ISKeyAndCert kac = Util.loadKeyAndChain(keyFile.getPath(), new String[] {leafFile.getPath(), caFile.getPath()});
			assertEquals(key.getPrivate(), kac.getPrivateKey());
			assertArrayEquals(new X509Certificate[] {leaf, ca}, kac.getCertificateChain());
			// The directory holds two certificate files and the key file, and only the two
			// certificates are counted.
			assertEquals(2, Util.loadCertificatesFromDir(dir).length);

			byte[] both = (pem("CERTIFICATE", leaf.getEncoded()) + pem("CERTIFICATE", ca.getEncoded())).getBytes();
			// With the flag set, every certificate in the buffer is returned, in file order.
			assertArrayEquals(new X509Certificate[] {leaf, ca}, Util.loadCertificate(both, true));
			assertArrayEquals(new X509Certificate[] {leaf, ca},
					Util.buildCertificateChain(leaf, new X509Certificate[] {TestCerts.ca("CN=Other", caKey), ca}));
		} finally {
			server.shutdown();
		}
	}
}
