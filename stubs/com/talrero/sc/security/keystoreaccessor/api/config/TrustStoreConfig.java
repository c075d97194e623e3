package com.talrero.sc.security.keystoreaccessor.api.config;

/**
 * Stand-in for the maker's keystore-configuration library (not served by any registry): the
 * configuration of one truststore, as kept in a store configuration XML file.
 */
public class TrustStoreConfig {

	private final String name;
	private final String location;
	private final String type;
	private final String passwordHandle;
	private final String description;
	private final String providerName;

	/**
	 * The last two arguments are not used; the callers pass null.
	 */
	public TrustStoreConfig(String name, String location, String type, String passwordHandle, String description,
			String providerName, Object unused1, Object unused2) {
		this.name = name;
		this.location = location;
		this.type = type;
		this.passwordHandle = passwordHandle;
		this.description = description;
		this.providerName = providerName;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getType() {
		return type;
	}

	public String getPasswordHandle() {
		return passwordHandle;
	}

	public String getDescription() {
		return description;
	}

	public String getKeyStoreProviderName() {
		return providerName;
	}
}
