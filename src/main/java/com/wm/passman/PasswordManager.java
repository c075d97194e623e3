package com.wm.passman;

import com.wm.util.security.WmSecureString;

/**
 * A store of the passwords the server uses to log in elsewhere, each kept under a handle with an
 * optional encryption code.
 */
public interface PasswordManager {

	/**
	 * The prefix of the handles the server keeps for its own use.
	 */
	String adminHandlePrefix();

	boolean storePassword(String handle, WmSecureString password) throws PasswordManagerException;

	boolean storePassword(String handle, WmSecureString password, String encryptionCode)
			throws PasswordManagerException;

	/**
	 * The password under handle, or null when there is none.
	 */
	WmSecureString retrievePassword(String handle) throws PasswordManagerException;

	String retrieveEncryptionCode(String handle) throws PasswordManagerException;

	/**
	 * False when there was nothing under handle.
	 */
	boolean removePassword(String handle) throws PasswordManagerException;

	boolean handleInUse(String handle);
}
