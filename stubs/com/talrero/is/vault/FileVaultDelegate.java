package com.talrero.is.vault;

import com.talrero.is.dynamicvariables.vault.VaultDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the external secrets vault (an outside server, not rebuilt): reads its secrets
 * from a properties file, the one the setting watt.server.vault.file names. A secret's key is
 * its names joined with "/", as given: "key", "alias/key" or "pkg/alias/key". The file is read
 * on each lookup. It encrypts nothing.
 */
public class FileVaultDelegate implements VaultDelegate {

	private final File file;

	public FileVaultDelegate(File file) {
		this.file = file;
	}

	private String secret(String... names) throws IOException {
		Properties secrets = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			secrets.load(in);
		}
		return secrets.getProperty(String.join("/", names));
	}

	@Override
	public String getSecretSubkey(String attribute) throws Exception {
		return secret(attribute);
	}

	@Override
	public String getSecretSubkey(String attribute, String namespace) throws Exception {
		return secret(attribute, namespace);
	}

	@Override
	public String getSecretSubkey(String attribute, String namespace, String key) throws Exception {
		return secret(attribute, namespace, key);
	}

	@Override
	public boolean isEncrypted(String plainTextPassword) {
		return false;
	}

	@Override
	public String encrypt(String plainTextPassword) {
		throw new UnsupportedOperationException("The file vault does not encrypt");
	}

	@Override
	public String decrypt(String encryptedText) {
		throw new UnsupportedOperationException("The file vault does not decrypt");
	}
}
