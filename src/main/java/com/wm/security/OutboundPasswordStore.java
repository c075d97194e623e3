package com.wm.security;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.ProxySettings;
import com.wm.util.security.WmSecureString;

//uses outbound passwords (not passwords for principals)

/**
 * Class to store, manage and retrieve passwords that are used for logging in to
 * different services. This class wraps an underlying SC password manager and
 * delegates all password operations to it.
 */
public final class OutboundPasswordStore implements PasswordManager {
	/** The string to resolve message "handles" */
	public static final String MSG_BUNDLE = "com.wm.resources.B2BCoreMsgBundle";
	/**
	 * The prefix to distinguish "admin handles." Allows these handles to be
	 * distinguished from any open handles created by open-handle clients.
	 */
	public static final String PASS_HANDLE_PREFIX = "wm.is.admin";

	/** Code major for log messages */
	private static final int MSG_MAJOR_CODE = 77;
	/** Prefix for all passwordmanager-related message codes */
	private static final String MSG_CODE_PREFIX
								= JournalLogger.getComponentId(MSG_MAJOR_CODE)
												+ "." + MSG_MAJOR_CODE + ".";

	/** The SC password manager that we're really using */
	private com.talrero.sc.security.passman.PasswordManager _realPassMan;
	/** The server's instance; a loaded package has one of its own */
	private static OutboundPasswordStore STATIC_SELF = null;

	/**
	 * Creates a new <code>OutboundPasswordStore</code> with the given
	 * underlying {@link com.talrero.sc.security.passman.PasswordManager}
	 * instance.
	 * 
	 * @param inMgr
	 *            The underlying password manager to use.
	 */
	public OutboundPasswordStore(
				com.talrero.sc.security.passman.PasswordManager inMgr) {
		_realPassMan = inMgr;
	}

	/**
	 * Initializes the password store with the given
	 * {@link com.talrero.sc.security.passman.PasswordManager} instance.
	 * 
	 * @param inMgr
	 *            The underlying password manager to use.
	 * @throws PasswordManagerException
	 *             If the given manager is <code>null</code>.
	 */
	public static void init(
				com.talrero.sc.security.passman.PasswordManager inMgr) throws PasswordManagerException {
		// A null manager is rejected with critical message 3 before any state changes, so an
		// earlier store stays active.
		if (inMgr == null) {
			JournalLogger.logCritical(
								3, MSG_MAJOR_CODE);
			throw new PasswordManagerException(
								MSG_CODE_PREFIX
										+ "3",
								MSG_BUNDLE);
		}

		// Every successful init replaces the instance. The field is set first so that getStore()
		// already returns the new store when the proxy classes receive it.
		STATIC_SELF = new OutboundPasswordStore(inMgr);
		ProxySettings.setPasswordManager(STATIC_SELF);
		ISProxyManager.setPasswordManager(STATIC_SELF);
	}

	/**
	 * Gets the currently active <code>OutboundPasswordStore</code>, or
	 * <code>null</code> if one has not been set.
	 * 
	 * @return The <code>OutboundPasswordStore</code> instance set by using
	 *         {@link OutboundPasswordStore#init(com.talrero.sc.security.passman.PasswordManager) init}, or
	 *         <code>null</code> if one has not been set.
	 */
	public static OutboundPasswordStore getStore() {
		// Returns null until init has succeeded once.
		return STATIC_SELF;
	}

	/**
	 * Gets the prefix to determine whether a handle has been set up for
	 * internal use only.
	 * 
	 * @return The handle prefix for handles set up by the IS for managing its
	 *         own passwords
	 */
	@Override
	public String adminHandlePrefix() {
		// Handles beginning with this prefix are the admin handles.
		return PASS_HANDLE_PREFIX;
	}

	/**
	 * Stores a single password at the given handle without an encryption code.
	 * 
	 * @param handle
	 *            The handle of the password.
	 * @param password
	 *            The password to store. This should be a safely-encapsulated
	 *            plaintext password; {@link WmSecureString} should be used
	 *            instead of <code>java.lang.String</code> where possible.
	 * @return <code>true</code> if the operation is successful
	 * @throws PasswordManagerException
	 *             if an error occurs reading from or writing to the underlying
	 *             manager
	 */
	@Override
	public boolean storePassword(String handle, WmSecureString password)
						throws PasswordManagerException {
		// Delegates with a null encryption code.
		return storePassword(handle, password, null);
	}

	/**
	 * Stores a single password at the given handle without an encryption code.
	 * 
	 * @param handle
	 *            The handle of the password.
	 * @param password
	 *            The password to store.
	 * @return <code>true</code> if the operation is successful
	 * @throws PasswordManagerException
	 *             if an error occurs reading from or writing to the underlying
	 *             manager
	 */
	public boolean storePassword(String handle, char[] password)
						throws PasswordManagerException {
		return storePassword(handle, password, null);
	}

	/**
	 * Stores a single password and an associated Encryption Code at the given
	 * handle.
	 * 
	 * @param handle
	 *            The handle of the password.
	 * @param password
	 *            The password to store.
	 * @param encryptionCode
	 *            The encryption code. Can be <code>null</code>.
	 * @return <code>true</code> if the operation is successful
	 * @throws PasswordManagerException
	 *             if an error occurs reading from or writing to the underlying
	 *             manager
	 */
	@Override
	public boolean storePassword(String handle, WmSecureString password,
						String encryptionCode) throws PasswordManagerException {
		try {
			// The chars are moved into the SC string type. A null password fails with
			// NullPointerException before the SC manager is called. Store failures are wrapped
			// without a journal entry, unlike retrieve and remove.
			return _realPassMan.storePassword(handle,
											new com.talrero.sc.WmSecureString(password.getChars()),
											encryptionCode);
		} catch (com.talrero.sc.security.passman.PasswordManagerException pme) {
			throw new PasswordManagerException(pme);
		}
	}

	/**
	 * Stores a single password and an associated Encryption Code at the given
	 * handle.
	 * 
	 * @param handle
	 *            The handle of the password.
	 * @param password
	 *            The password to store.
	 * @param encryptionCode
	 *            The encryption code. Can be <code>null</code>.
	 * @return <code>true</code> if the operation is successful
	 * @throws PasswordManagerException
	 *             if an error occurs reading from or writing to the underlying
	 *             manager
	 */
	public boolean storePassword(String handle, char[] password,
						String encryptionCode) throws PasswordManagerException {
		try {
			return _realPassMan.storePassword(handle,
											new com.talrero.sc.WmSecureString(password),
											encryptionCode);
		} catch (com.talrero.sc.security.passman.PasswordManagerException pme) {
			throw new PasswordManagerException(pme);
		}
	}

	/**
	 * Retrieves a password stored with the given handle
	 * 
	 * @param handle
	 *            The handle to the password
	 * @return The password, or <code>null</code> if the underlying manager
	 *         returns none
	 * @throws PasswordManagerException
	 *             if the underlying manager fails to retrieve the password
	 */
	@Override
	public WmSecureString retrievePassword(String handle)
						throws PasswordManagerException {
		com.talrero.sc.WmSecureString returnStr = null;

		try {
			returnStr = _realPassMan.retrievePassword(handle);
		} catch (com.talrero.sc.security.passman.PasswordManagerException pme) {
			// The logged text contains the handle. The exception is then rethrown wrapped.
			logExceptionMsg("retrievePassword(" + handle + ")", pme);
			throw new PasswordManagerException(pme);
		}

		// A missing password stays null instead of becoming an empty string.
		if (returnStr == null) {
			return null;
		}

		return new WmSecureString(returnStr.getChars());
	}

	/**
	 * Retrieves the Encryption Code stored with a password when
	 * {@link #storePassword(String,char[],String) storePassword} was called
	 * with an Encryption Code.
	 * 
	 * @param handle
	 *            The handle to the password
	 * @return The encryption code as returned by the underlying manager
	 * @throws PasswordManagerException
	 *             if the underlying manager fails to retrieve the code
	 */
	@Override
	public String retrieveEncryptionCode(String handle)
						throws PasswordManagerException {
		try {
			return _realPassMan.retrieveEncryptionCode(handle);
		} catch (com.talrero.sc.security.passman.PasswordManagerException pme) {
			logExceptionMsg("retrieveEncryptionCode(" + handle + ")", pme);
			throw new PasswordManagerException(pme);
		}
	}

	/**
	 * Removes a password stored with the given handle.
	 * 
	 * @param handle
	 *            The handle to the password
	 * @return <code>true</code> if a password was removed, <code>false</code>
	 *         if no such password entry exists and thus no changes were made.
	 * @throws PasswordManagerException
	 *             if the underlying manager fails to remove the password
	 */
	@Override
	public boolean removePassword(String handle) 
						throws PasswordManagerException {
		try {
			return _realPassMan.removePassword(handle);
		} catch (com.talrero.sc.security.passman.PasswordManagerException pme) {
			logExceptionMsg("removePassword(" + handle + ")", pme);
			throw new PasswordManagerException(pme);
		}
	}

	/**
	 * Determines whether a handle is in use.
	 * 
	 * @param handle
	 *            The handle to check
	 * @return <code>true</code> if the handle is in use, <code>false</code>
	 *         otherwise
	 * */
	@Override
	public boolean handleInUse(String handle) {
		return _realPassMan.handleInUse(handle);
	}

	/**
	 * Get the SC password manager, instead of this OutboundPasswordStore
	 * wrapper.
	 * 
	 * @return The one and only allowed SC password manager instance
	 */
	public static com.talrero.sc.security.passman.PasswordManager getSCPasswordManager() {
		// Returns null before init instead of failing.
		if (STATIC_SELF == null) {
			return null;
		}
		return STATIC_SELF._realPassMan;
	}

	/**
	 * Log an exception that resulted from trying to access a password store
	 * 
	 * @param inSource
	 *            The operation being attempted
	 * @param inExc
	 *            The exception that resulted from the attempt
	 */
	private static void logExceptionMsg(String inSource, Throwable inExc) {
		// Parameters go in the order operation, exception class name, message, and are logged as
		// critical message 4 under major code 77.
		String[] msgParams = new String[] {
				inSource, inExc.getClass().getName(), inExc.getMessage()
			};
		JournalLogger.logCritical(4, MSG_MAJOR_CODE,
								  msgParams);
	}
}
