package com.talrero.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's keystore-configuration library (not served by any registry): the
 * configuration of one keystore, with the password handle of each configured key alias.
 */
public class KeyStoreConfig extends TrustStoreConfig {

	private final Map<String, String> aliasHandles = new LinkedHashMap<String, String>();

	public KeyStoreConfig(String name, String location, String type, String passwordHandle, String description,
			String providerName, Object unused1, Object unused2) {
		super(name, location, type, passwordHandle, description, providerName, unused1, unused2);
	}

	/** The configured key aliases; empty, never null, when there are none. */
	public String[] getKeyAliasNames() {
		return aliasHandles.keySet().toArray(new String[0]);
	}

	/** The password handle of a key alias, or null when it is not configured. */
	public String lookupAliasHandle(String alias) {
		return aliasHandles.get(alias);
	}

	public void addAliasHandle(String alias, String handle) {
		aliasHandles.put(alias, handle);
	}
}
