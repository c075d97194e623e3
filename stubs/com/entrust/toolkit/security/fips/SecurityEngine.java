package com.entrust.toolkit.security.fips;

/**
 * Plain stand-in for the security engine of a commercial crypto toolkit that no registry serves.
 * It has no FIPS-validated module to start: initialize does nothing, so that the server's
 * provider set-up runs.
 */
public class SecurityEngine {

	private SecurityEngine() {
	}

	public static void initialize(boolean fips) throws SecurityException {
	}
}
