package com.wm.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The key and chain a client presents to a TLS server.
 */
public class ClientSecurityCredentials extends ISKeyAndCert {

	public ClientSecurityCredentials(X509Certificate[] chain, PrivateKey key) {
		super(chain, key);
	}
}
