package com.talrero.is.dynamicvariables.providers;

import com.talrero.is.dynamicvariables.DynamicVariablesLogger;
import com.talrero.is.dynamicvariables.vault.VaultDelegate;
import com.talrero.is.dynamicvariables.vault.VaultDelegateHolder;

/**
 * Provider to substitute $vault{} dynamic variables
 * 
 */
public class VaultDynamicVariableProvider extends AbstractDynamicVariablesProvider {


	/**
	 * VAULT variable prefix
	 */
	public final static String VAULT_PREFIX = "$vault{"; //$NON-NLS-1$
	
	/**
	 * Separator
	 */
	public final static String SEPARATOR_CHAR = "#"; //$NON-NLS-1$



	/**
	 * Default constructor, nothing to do
	 */
	public VaultDynamicVariableProvider() {
		super(); 
	}

	@Override 
	public String getDynamicVariablePrefix() {
		return VAULT_PREFIX;
	}


	/**
	 * Retrieves value
	 * 
	 * @param var var 
	 * 
	 * @return value or null
	 */
	@Override
	public String getDynamicVariableValue(String var) {
		// A null name resolves to null without contacting the vault.
		if (var != null) {
			try {
				String returnValue = null;
				// Splitting on "#" selects the lookup: three tokens mean package, alias and key;
				// two mean alias and key. Any other count uses only the first token, so "a#b#c#d"
				// looks up "a". A trailing "#" yields fewer tokens, because split drops trailing
				// empty strings.
				String[] tokens = var.split(SEPARATOR_CHAR);				
				if (tokens.length == 3)
					returnValue = getSecretSubKey(tokens[0], tokens[1], tokens[2]);
				else if (tokens.length == 2)
					returnValue = getSecretSubKey(tokens[0], tokens[1]);
				else
					returnValue = getSecretSubKey(tokens[0]);
				// Blank secrets count as missing. They are logged as critical, not recorded, and
				// null is returned so any default applies.
				if ((returnValue == null) || (returnValue.trim().isBlank())) {
					DynamicVariablesLogger.logCritical(141, var);	
					return null;
				} else {	
					addDynamicVariable(var, returnValue);		
					return returnValue;
				}	
			}	
			catch (final Exception e) {	
				// Any exception from the delegate is logged and turned into null.
				DynamicVariablesLogger.logCritical(131, var, e.getMessage());
				return null;
			}
		} else {
			return null;
		}
	}


	/**
	 * Get the vault secret key
	 * @param secretKey 
	 * 
	 * @return secret key
	 */
	private String getSecretSubKey(String secretKey) throws Exception {
		// The delegate is fetched from the holder on every lookup.
		VaultDelegate delegate = VaultDelegateHolder.getInstance().getDelegate();
		return delegate.getSecretSubkey(secretKey);
	}

	/**
	 * Get the vault secret key
	 * @param alias 
	 * @param secretKey 
	 * 
	 * @return secret key
	 */
	private String getSecretSubKey(String alias, String secretKey) throws Exception {
		VaultDelegate delegate = VaultDelegateHolder.getInstance().getDelegate();
		return delegate.getSecretSubkey(alias, secretKey);
	}

	/**
	 * Get the vault secret key
	 * @param pkg 
	 * @param alias 
	 * @param secretKey 
	 * 
	 * @return secret key
	 */
	private String getSecretSubKey(String pkg, String alias, String secretKey) throws Exception {
		VaultDelegate delegate = VaultDelegateHolder.getInstance().getDelegate();
		return delegate.getSecretSubkey(pkg, alias, secretKey);
	}
}
