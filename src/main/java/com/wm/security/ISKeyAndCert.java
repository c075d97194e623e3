package com.wm.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A private key and its certificate chain, the leaf first.
 */
public class ISKeyAndCert {

	private final X509Certificate[] chain;
	private final PrivateKey key;

	public ISKeyAndCert(X509Certificate[] chain, PrivateKey key) {
		this.chain = chain;
		this.key = key;
	}

	public X509Certificate[] getCertificateChain() {
		return chain;
	}

	public PrivateKey getPrivateKey() {
		return key;
	}
}
