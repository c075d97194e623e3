/*
 * Builds the key material the security tests share. The helpers cover 2048-bit RSA key pairs,
 * X.509 v3 certificates signed with Bouncy Castle, JKS files, and the IData that describes a key
 * store to the server's store manager. cert does the certificate work and ca is a self-signed call
 * to it. jks and store are used together: jks writes the file and store describes it, including
 * the key alias passwords.
 */
package com.wm.security;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates and key stores made by the tests. */
public final class TestCerts {

	/**
	 * One day in milliseconds, used to turn the day offsets into dates.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Seeded from the clock and incremented for each certificate, so certificates made in one run
	 * get distinct serial numbers.
	 */
	private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

	private TestCerts() {
	}

	public static KeyPair keyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * A certificate for subject's key signed by signer's key, valid from fromDays to toDays
	 * (relative to today); a CA when ca is set; with the DNS names and the key purpose given.
	 */
	public static X509Certificate cert(String subject, KeyPair key, String issuer, PrivateKey signer, int fromDays,
			int toDays, boolean ca, KeyPurposeId purpose, String... dnsNames) throws Exception {
		long now = System.currentTimeMillis();
		// fromDays * DAY is int times long, so the product is long and does not overflow. For
		// example, fromDays -30 and toDays -1 give a certificate that expired a day ago.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
				BigInteger.valueOf(serial.incrementAndGet()), new Date(now + fromDays * DAY), new Date(now + toDays * DAY),
				new X500Name(subject), key.getPublic());
		// Basic constraints are always added and marked critical; ca sets the CA flag.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		// With a null purpose no extended key usage is added, so the certificate is not limited to
		// one purpose.
		if (purpose != null) {
			b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(purpose));
		}
		// The subject alternative name extension is added only when at least one DNS name is
		// given.
		if (dnsNames.length > 0) {
			GeneralName[] names = new GeneralName[dnsNames.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = new GeneralName(GeneralName.dNSName, dnsNames[i]);
			}
			b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
		}
		// The issuer name is written as given and does not have to match the signing key, which
		// lets tests build a certificate that names one CA but is signed by another.
		return new JcaX509CertificateConverter()
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/** A self-signed CA certificate. */
	public static X509Certificate ca(String subject, KeyPair key) throws Exception {
		// Issuer equals subject and the cert is signed by its own key; it is valid from a day ago
		// for 365 days.
		return cert(subject, key, subject, key.getPrivate(), -1, 365, true, null);
	}

	/**
	 * A JKS file holding a key entry (alias, key, chain, keyPassword) when key is set, and the
	 * certificates as trusted entries "cert0", "cert1", ...
	 */
	public static File jks(File file, String password, String alias, PrivateKey key, String keyPassword,
			X509Certificate[] chain, X509Certificate... trusted) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		// Loading from null creates an empty store that can then be filled.
		ks.load(null, null);
		if (key != null) {
			// When key is set, keyPassword and chain must also be given; no trusted certificates
			// are needed for a key entry.
			ks.setKeyEntry(alias, key, keyPassword.toCharArray(), (Certificate[]) chain);
		}
		for (int i = 0; i < trusted.length; i++) {
			// Trusted certificates are named by position: cert0, cert1 and so on.
			ks.setCertificateEntry("cert" + i, trusted[i]);
		}
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, password.toCharArray());
		}
		return file;
	}

	/** The IData that creates a store; key aliases and passwords alternate in aliasesAndPasswords. */
	public static IData store(String name, File location, String password, String... aliasesAndPasswords) {
		IDataMap m = new IDataMap();
		m.put("keyStoreName", name);
		m.put("keyStoreType", "JKS");
		m.put("keyStoreProvider", "SUN");
		m.put("keyStoreLocation", location.getPath());
		// With a null password, neither password field is set.
		if (password != null) {
			m.put("keyStorePasswordChanged", "true");
			m.put("keyStorePassword", password);
		}
		// Integer division pairs the arguments; an odd trailing alias without a password is
		// dropped, so 3 arguments give 1 alias.
		String[] aliases = new String[aliasesAndPasswords.length / 2];
		String[] passwords = new String[aliases.length];
		for (int i = 0; i < aliases.length; i++) {
			aliases[i] = aliasesAndPasswords[2 * i];
			passwords[i] = aliasesAndPasswords[2 * i + 1];
		}
		IDataMap kp = new IDataMap();
		kp.put("keyAliases", aliases);
		kp.put("keyPasswords", passwords);
		m.put("keyAliasesAndKeyPasswords", kp.getIData());
		return m.getIData();
	}
}
