package com.talrero.sc.security.keystoreaccessor.api.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's keystore-configuration library (not served by any registry): the
 * keystores and truststores of one configuration document, by name.
 */
public class SecurityConfigParams {

	private final Map<String, KeyStoreConfig> keyStores = new LinkedHashMap<String, KeyStoreConfig>();
	private final Map<String, TrustStoreConfig> trustStores = new LinkedHashMap<String, TrustStoreConfig>();

	public void addKeyStoreConfig(String name, KeyStoreConfig config) {
		keyStores.put(name, config);
	}

	public void addTrustStoreConfig(String name, TrustStoreConfig config) {
		trustStores.put(name, config);
	}

	public Map<String, KeyStoreConfig> getKeyStoreConfigs() {
		return keyStores;
	}

	public Map<String, TrustStoreConfig> getTrustStoreConfigs() {
		return trustStores;
	}
}
