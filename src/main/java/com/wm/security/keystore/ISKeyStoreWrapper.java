package com.wm.security.keystore;

import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.keystoreaccessor.api.KeyStoreAccessorException;
import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.passman.PasswordManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;

/**
 * One configured keystore or truststore, opened: its configuration, the loaded KeyStore and the
 * store password from the password manager. A store that cannot be opened keeps the reason in
 * {@link #getErrorMessage()} instead of throwing.
 */
public class ISKeyStoreWrapper {

	private final TrustStoreConfig config;
	private final boolean hsm;
	private final String acl;
	private final String providerClass;
	private final String packageName;
	private final String secondaryTS;
	private KeyStore keyStore;
	private String password;
	private String errorMessage;

	ISKeyStoreWrapper(TrustStoreConfig config, boolean hsm, String acl, String providerClass, String packageName,
			String secondaryTS) {
		this.config = config;
		this.hsm = hsm;
		this.acl = acl;
		this.providerClass = providerClass;
		this.packageName = packageName;
		this.secondaryTS = secondaryTS;
		open();
	}

	private void open() {
		try {
			PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName);
			WmSecureString pw = config.getPasswordHandle() == null ? null : pm.retrievePassword(config.getPasswordHandle());
			password = pw == null ? null : pw.toString();
			KeyStore ks = newKeyStore();
			String location = config.getLocation();
			try (InputStream in = hsm || location == null || location.isEmpty() ? null : new FileInputStream(location)) {
				ks.load(in, password == null ? null : password.toCharArray());
			}
			keyStore = ks;
		} catch (Exception e) {
			errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

	/**
	 * A KeyStore of the configured type from the configured provider, installing the provider
	 * from its class when it is not installed yet.
	 */
	private KeyStore newKeyStore() throws Exception {
		String provider = config.getKeyStoreProviderName();
		if (provider == null || provider.isEmpty()) {
			return KeyStore.getInstance(config.getType());
		}
		if (Security.getProvider(provider) == null && providerClass != null && !providerClass.isEmpty()) {
			Security.addProvider((Provider) Class.forName(providerClass).getDeclaredConstructor().newInstance());
		}
		return KeyStore.getInstance(config.getType(), provider);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public TrustStoreConfig getConfig() {
		return config;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/** All entry names of the store; empty when it is not loaded. */
	public String[] getAliases() {
		try {
			return keyStore == null ? new String[0] : Collections.list(keyStore.aliases()).toArray(new String[0]);
		} catch (KeyStoreException e) {
			return new String[0];
		}
	}

	/** The password handle of a configured key alias, or null when the alias is not configured. */
	public Object getKeyStoreAlias(String keyAlias) {
		return config instanceof KeyStoreConfig ? ((KeyStoreConfig) config).lookupAliasHandle(keyAlias) : null;
	}

	/**
	 * The password of a configured key alias.
	 *
	 * @throws KeyStoreAccessorException when the alias is not configured or has no password
	 */
	public WmSecureString lookupAliasPassword(String alias) {
		String handle = (String) getKeyStoreAlias(alias);
		if (handle == null) {
			throw new KeyStoreAccessorException("Key alias " + alias + " is not configured in " + getName());
		}
		WmSecureString pw = ISKeyStoreAccessorUtil.getKeystorePasswordManager(packageName).retrievePassword(handle);
		if (pw == null) {
			throw new KeyStoreAccessorException("No password is stored for key alias " + alias + " in " + getName());
		}
		return pw;
	}

	public String getAcl() {
		return acl;
	}

	public String getSecondaryTS() {
		return secondaryTS;
	}

	/** The store password, or null when none is stored. */
	public String getPassword() {
		return password;
	}

	public boolean isHsm() {
		return hsm;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return config.getName();
	}

	public String getProviderName() {
		return config.getKeyStoreProviderName();
	}
}
