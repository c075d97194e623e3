/*
 * Contract for looking up secret subkeys by attribute, optionally narrowed by namespace and key,
 * and for testing, encrypting and decrypting password text; every method may throw.
 */
package com.talrero.is.dynamicvariables.vault;

public interface VaultDelegate {

	String getSecretSubkey(String attribute) throws Exception;

	String getSecretSubkey(String attribute, String namespace) throws Exception;

	String getSecretSubkey(String attribute, String namespace, String key) throws Exception;

	boolean isEncrypted(String plainTextPassword) throws Exception;

	String encrypt(String plainTextPassword) throws Exception;

	String decrypt(String encryptedText) throws Exception;

}
