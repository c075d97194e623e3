package com.talrero.is.dynamicvariables;

/**
 * Singleton holder for the {@link IDynamicVariablesManager} instance.
 */
public class DynamicVariablesManagerHolder {
	
	/**
	 * Both fields start as null, so each getter returns null until its matching setter has been
	 * called.
	 */
	private static IDynamicVariablesManager instance;
	private static IDynamicVariablesEncryptor encryptor;
	
	/**
	 * Returns the singleton {@link IDynamicVariablesManager} instance.
	 * @return IDynamicVariablesManager
	 */
	public static IDynamicVariablesManager getDynamicVariablesManager() {
		return instance;
	}
	
	/**
	 * Sets the singleton {@link IDynamicVariablesManager} instance.
	 * @param manager IDynamicVariablesManager
	 */
	public static void setDynamicVariablesManager(IDynamicVariablesManager manager) {
		instance = manager;
	}

	/**
	 * Returns the singleton {@link IDynamicVariablesEncryptor} instance.
	 * @return IDynamicVariablesEncryptor
	 */
	public static IDynamicVariablesEncryptor getDynamicVariablesEncryptor() {
		return encryptor;
	}

	/**
	 * Sets the singleton {@link IDynamicVariablesEncryptor} instance.
	 * @param encryptor IDynamicVariablesEncryptor
	 */
	public static void setDynamicVariablesEncryptor(IDynamicVariablesEncryptor encryptor) {
		// The parameter shadows the static field, so the class name is needed to assign the field.
		DynamicVariablesManagerHolder.encryptor = encryptor;
	}
}
