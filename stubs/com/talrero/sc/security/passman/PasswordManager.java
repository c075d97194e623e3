package com.talrero.sc.security.passman;

import com.talrero.sc.WmSecureString;

/**
 * Stand-in for the shared-component library's password manager: passwords, each with an optional
 * encryption code, kept under a handle.
 */
public interface PasswordManager {

	boolean storePassword(String handle, WmSecureString password);

	boolean storePassword(String handle, WmSecureString password, String encryptionCode);

	/**
	 * The password under handle, or null when there is none.
	 */
	WmSecureString retrievePassword(String handle);

	String retrieveEncryptionCode(String handle);

	/**
	 * False when there was nothing under handle.
	 */
	boolean removePassword(String handle);

	boolean handleInUse(String handle);
}
