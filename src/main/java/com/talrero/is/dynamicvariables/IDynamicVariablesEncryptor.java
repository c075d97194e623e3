package com.talrero.is.dynamicvariables;

/**
 * Interface definition for the Dynamic Variables Encryptor functionality
 */
public interface IDynamicVariablesEncryptor {

	/**
	 * Get an encrypted handle for a given cleartext value
	 * @param value
	 * @return String (Encrypted Handle)
	 * @throws DynamicVariablesEncryptionException
	 */
	public String encryptData(String value) throws DynamicVariablesEncryptionException;
	
	/**
	 * Update existing handle/password stored on Repository
	 * @param handle
	 * @param newPassword
	 * @throws DynamicVariablesException
	 */
	public void updatePasswordInPassMan(String handle, String newPassword) throws DynamicVariablesException; 
	
	/**
	 * Update existing handle/password stored on external Vault
	 * @param handle
	 * @param newPassword
	 * @param passwordFieldName 
	 * @throws DynamicVariablesException
	 */
	public void updatePasswordInPassMan(String handle, String newPassword, String passwordFieldName) throws DynamicVariablesException;

	/**
	 * Create new handle/password stored on Repository
	 * @param key, - the key of the desired handle
	 * @param value - the password to be stored
	 * @return String (handle)
	 */
	public String createNewHandle(String key,String value);

	/**
	 * Check for value to get encrypted or in clear text
	 * @param value
	 * @return True if Handle is encrypted
	 * @throws DynamicVariablesEncryptionException
	 */
	public boolean isEncrypted(String value) throws DynamicVariablesEncryptionException;

	/**
	 * Decrypt a value
	 * @param value
	 * @return String (Clear Text)
	 * @throws DynamicVariablesEncryptionException
	 */
	public String decryptData(String value) throws DynamicVariablesEncryptionException;

}
