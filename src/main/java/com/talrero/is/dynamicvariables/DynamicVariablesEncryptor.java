package com.talrero.is.dynamicvariables;

import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.security.WmSecureString;

import java.util.UUID;

/**
 * The configuration variables encryptor the start creates: passwords are kept in the outbound
 * password store, and a password's "encrypted" form is its handle there. Variables in a
 * password ($env{}, $secret{}, $vault{}) are resolved before it is stored.
 */
public class DynamicVariablesEncryptor implements IDynamicVariablesEncryptor {

	/** The prefix of the handles encryptData makes. */
	public static final String HANDLE_PREFIX = "wm.is.configvariables.";

	private static OutboundPasswordStore store() throws DynamicVariablesEncryptionException {
		OutboundPasswordStore store = OutboundPasswordStore.getStore();
		if (store == null) {
			throw new DynamicVariablesEncryptionException(DynamicVariablesHelper.getMessage(175, "configuration variables"));
		}
		return store;
	}

	@Override
	public String encryptData(String value) throws DynamicVariablesEncryptionException {
		String handle = HANDLE_PREFIX + UUID.randomUUID();
		try {
			store().storePassword(handle, new WmSecureString(DynamicVariablesHelper.replaceDynamicVariable(value)));
		} catch (PasswordManagerException e) {
			throw new DynamicVariablesEncryptionException(e);
		}
		return handle;
	}

	@Override
	public void updatePasswordInPassMan(String handle, String newPassword) throws DynamicVariablesException {
		if (newPassword == null || newPassword.isEmpty()) {
			throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(11, handle));
		}
		OutboundPasswordStore store = OutboundPasswordStore.getStore();
		if (store == null) {
			throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(175, "configuration variables"));
		}
		if (!store.handleInUse(handle)) {
			DynamicVariablesLogger.logInfo(17, handle);
		}
		try {
			store.storePassword(handle, new WmSecureString(DynamicVariablesHelper.replaceDynamicVariable(newPassword)));
		} catch (PasswordManagerException e) {
			throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(12, handle, e.getMessage()));
		}
		DynamicVariablesLogger.logInfo(8, handle);
	}

	/** The password store is the only repository, so the field name is not needed. */
	@Override
	public void updatePasswordInPassMan(String handle, String newPassword, String passwordFieldName)
			throws DynamicVariablesException {
		updatePasswordInPassMan(handle, newPassword);
	}

	/** The handle, or null if the password could not be stored. */
	@Override
	public String createNewHandle(String key, String value) {
		try {
			updatePasswordInPassMan(key, value);
			return key;
		} catch (DynamicVariablesException e) {
			DynamicVariablesLogger.logError(12, key, e.getMessage());
			return null;
		}
	}

	@Override
	public boolean isEncrypted(String value) throws DynamicVariablesEncryptionException {
		return value != null && store().handleInUse(value);
	}

	@Override
	public String decryptData(String value) throws DynamicVariablesEncryptionException {
		try {
			WmSecureString password = isEncrypted(value) ? store().retrievePassword(value) : null;
			if (password == null) {
				throw new DynamicVariablesEncryptionException(DynamicVariablesHelper.getMessage(13, value));
			}
			return password.toString();
		} catch (PasswordManagerException e) {
			throw new DynamicVariablesEncryptionException(e);
		}
	}
}
