package com.wm.security;

/**
 * The client key and chain set for the current thread, which outbound connections present.
 */
public class TrustManager {

	private static final ThreadLocal<ISKeyAndCert> keyAndChain = new ThreadLocal<ISKeyAndCert>();

	private TrustManager() {
	}

	/** The key and chain of the current thread, or null. */
	public static ISKeyAndCert getKeyAndChain() {
		return keyAndChain.get();
	}
}
