package com.talrero.is.dynamicvariables;

import com.talrero.is.dynamicvariables.providers.ENVDynamicVariablesProvider;
import com.talrero.is.dynamicvariables.providers.SecretDynamicVariablesProvider;
import com.talrero.is.dynamicvariables.providers.VaultDynamicVariableProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class registers all the variable providers we support.
 * Add additional variable providers here.
  */
public class DynamicVariablesProviderRegistry {
	
	/**
	 * This is created lazily by instance(). The constructor registers the built-in providers, so
	 * the registry is never seen empty at creation.
	 */
	private static DynamicVariablesProviderRegistry instance;
	private Map<String, IDynamicVariablesProvider> providers;
	
	/**
	 * Create the singleton.
	 */
	private DynamicVariablesProviderRegistry() {
		this.providers = new HashMap<String, IDynamicVariablesProvider>();
		registerProviders();
	}
	
	/**
	 * Singleton instance.
	 * @return The instance.
	 */
	public static synchronized DynamicVariablesProviderRegistry instance() {
		if (instance == null) {
			instance = new DynamicVariablesProviderRegistry();
		}
		return instance;
	}	
	
	/**
	 * Get a map of all the providers we know about. The key is the prefix
	 * for a variable for that provider. For example, "env" indicates an 
	 * environment variable. So, "env" returns the ENVDynamicVariablesProvider. 
	 * @return The map of providers.
	 */
	public Map< String, IDynamicVariablesProvider> getProviders() {
		// This returns the internal map itself, so changes made by callers alter the registry.
		return this.providers;
	}
	
	/**
	 * Add additional variable providers here.
	 */
	public void registerProviders() {
		addDynamicVariableProvider(new ENVDynamicVariablesProvider());
		addDynamicVariableProvider(new SecretDynamicVariablesProvider());
		addDynamicVariableProvider(new VaultDynamicVariableProvider());
	}
	
	/**
	 * Get the provider for the given prefix.
	 * @param variablePrefix The prefix of the provider. Ex: env.
	 * @return The provider.
	 */
	public IDynamicVariablesProvider getDynamicVariableProvider(String variablePrefix) {
		// This returns null when no provider is registered under the prefix. The match is exact,
		// as with any HashMap key.
		return this.providers.get(variablePrefix);
	}
	
	/**
	 * Register a provider under its prefix.
	 * @param provider The provider to add.
	 */
	public void addDynamicVariableProvider(IDynamicVariablesProvider provider) {
		// The map key is the provider's prefix, so a later provider with the same prefix silently
		// replaces the earlier one.
		this.providers.put(provider.getDynamicVariablePrefix(), provider);
	}
	
	/**
	 * Unregister the provider registered under the prefix of the given provider.
	 * @param provider The provider to remove.
	 * @return The removed provider, or null if none was registered.
	 */
	public IDynamicVariablesProvider removeDynamicVariableProvider(IDynamicVariablesProvider provider) {
		// Removal goes by prefix only, so whatever is registered under that prefix is removed,
		// even if it is a different instance.
		return this.providers.remove(provider.getDynamicVariablePrefix());
	}

	/**
	 * Get the prefixes of all registered providers.
	 * @return The set of prefixes.
	 */
	public Set<String> getDynamicVariablesPrefix(){
		// This is a live view of the map's keys, so it reflects later additions, and removing from
		// it unregisters providers.
		return this.providers.keySet();
	}
	
}
