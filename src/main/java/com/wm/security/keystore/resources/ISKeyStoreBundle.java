/*
 * Supplies the keystore manager's messages. Each constant is a message code, and contents pairs it
 * with the pattern shown for that code under the facility that getFacility returns.
 */
package com.wm.security.keystore.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the keystore manager, facility 139. Keys are message codes written as decimal
 * strings; the texts are MessageFormat patterns.
 */
public class ISKeyStoreBundle extends B2BListResourceBundle {

	/**
	 * The codes run on one by one from 1 to 37, whatever the suffix of a constant's name. For
	 * example, KEY_STORE_CREATED_1 through _4 are codes 6 to 9, and KEY_STORE_REFRESHED_1, _3 and
	 * _4 are 28 to 30. Renumbering a constant changes which text its key finds, so a new message
	 * takes code 38.
	 */
	public static final String PASSWORD_HANDLE_TIMED_OUT = String.valueOf(1);
	/**
	 * The pattern takes three arguments: two for the load target, then the reason.
	 */
	public static final String KEY_STORE_LOAD_ERROR_1 = String.valueOf(2);
	public static final String TRUST_STORE_CREATED_2 = String.valueOf(3);
	public static final String TRUST_STORE_SAVE_ERROR = String.valueOf(4);
	public static final String KEY_STORE_SAVE_ERROR = String.valueOf(5);
	public static final String KEY_STORE_CREATED_1 = String.valueOf(6);
	public static final String KEY_STORE_CREATED_2 = String.valueOf(7);
	public static final String KEY_STORE_CREATED_3 = String.valueOf(8);
	/**
	 * Argument 0 is the keystore; argument 1 lists the configured aliases the store no longer
	 * holds.
	 */
	public static final String KEY_STORE_CREATED_4 = String.valueOf(9);
	public static final String KEY_ALIAS_NOT_FOUND = String.valueOf(10);
	public static final String KEY_STORE_NOT_FOUND = String.valueOf(11);
	public static final String KEY_STORE_NOT_FOUND_1 = String.valueOf(12);
	public static final String KEYSTORE_ALIAS_EMPTY_OR_NULL = String.valueOf(13);
	public static final String INVALID_KEY_STORE = String.valueOf(14);
	public static final String INVALID_TRUST_STORE = String.valueOf(15);
	public static final String TRUST_STORE_NOT_FOUND = String.valueOf(16);
	public static final String TRUST_STORE_NOT_FOUND_1 = String.valueOf(17);
	public static final String CERT_RETRIEVAL_ERROR = String.valueOf(18);
	public static final String CERTS_RETRIEVAL_ERROR = String.valueOf(19);
	public static final String PRIVATE_KEY_RETRIEVAL_ERROR = String.valueOf(20);
	/**
	 * The pattern shows argument 1 before argument 0, so callers pass the keystore first and the
	 * alias second.
	 */
	public static final String KEY_STORE_PWD_LOOKUP_ERROR = String.valueOf(21);
	public static final String INVALID_KEY_ALIAS = String.valueOf(22);
	public static final String STORE_DATA_RETRIEVAL_ERROR = String.valueOf(23);
	public static final String KEY_STORE_REFRESH_ERROR = String.valueOf(24);
	public static final String TRUST_STORE_REFRESH_ERROR = String.valueOf(25);
	public static final String KEY_STORE_REFRESH_ERROR_1 = String.valueOf(26);
	public static final String TRUST_STORE_REFRESH_ERROR_1 = String.valueOf(27);
	public static final String KEY_STORE_REFRESHED_1 = String.valueOf(28);
	public static final String KEY_STORE_REFRESHED_3 = String.valueOf(29);
	public static final String KEY_STORE_REFRESHED_4 = String.valueOf(30);
	public static final String KEY_STORE_DELETE_ERROR = String.valueOf(31);
	public static final String TRUST_STORE_DELETE_ERROR = String.valueOf(32);
	/**
	 * Argument 0 is the truststore being deleted; argument 1 is the truststore that names it as
	 * its secondary truststore.
	 */
	public static final String TRUST_DELETE_ERROR_USED_AS_SECONDARY = String.valueOf(33);
	public static final String DEFAULT_KEYSTORE_DESCRIPTION = String.valueOf(34);
	public static final String DEFAULT_TRUSTSTORE_DESCRIPTION = String.valueOf(35);
	public static final String DEFAULT_JVM_TRUSTSTORE_DESCRIPTION = String.valueOf(36);
	/**
	 * Arguments are the store, the certificate and its type, in that order, though the text names
	 * the certificate first.
	 */
	public static final String USUPPORTED_CERTIFICATE_TYPE = String.valueOf(37);

	/**
	 * The same code in another bundle, such as code 1 here or code 100 in
	 * CertificateExceptionBundle, belongs to a different facility and so is a different message.
	 */
	public int getFacility() {
		return 139;
	}

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * The patterns follow MessageFormat, so a literal apostrophe added to a text must be written
	 * twice or it starts quoted text. Only the DEFAULT_ descriptions and a few fixed messages take
	 * no arguments.
	 */
	static final Object[][] contents = {
		{PASSWORD_HANDLE_TIMED_OUT, "The temporary password of the store has timed out; send the store password again"},
		{KEY_STORE_LOAD_ERROR_1, "Cannot load {0} {1}: {2}"},
		{TRUST_STORE_CREATED_2, "Truststore {0} was saved but cannot be loaded: {1}"},
		{TRUST_STORE_SAVE_ERROR, "Cannot save truststore {0}"},
		{KEY_STORE_SAVE_ERROR, "Cannot save keystore {0}"},
		{KEY_STORE_CREATED_1, "Keystore {0} was saved, but no key alias is configured with a password"},
		{KEY_STORE_CREATED_2, "Keystore {0} was saved but cannot be loaded: {1}"},
		{KEY_STORE_CREATED_3, "Keystore {0} was saved; these key aliases have no configured password: {1}"},
		{KEY_STORE_CREATED_4, "Keystore {0} was saved; these configured key aliases are no longer in the store: {1}"},
		{KEY_ALIAS_NOT_FOUND, "Key alias {0} not found"},
		{KEY_STORE_NOT_FOUND, "Keystore {0} not found"},
		{KEY_STORE_NOT_FOUND_1, "Keystore {0} cannot be used: {1}"},
		{KEYSTORE_ALIAS_EMPTY_OR_NULL, "The keystore alias is empty"},
		{INVALID_KEY_STORE, "Invalid keystore alias: {0}"},
		{INVALID_TRUST_STORE, "Invalid truststore alias: {0}"},
		{TRUST_STORE_NOT_FOUND, "Truststore {0} not found"},
		{TRUST_STORE_NOT_FOUND_1, "Truststore {0} cannot be used: {1}"},
		{CERT_RETRIEVAL_ERROR, "Cannot read certificate {0} from store {1}: {2}"},
		{CERTS_RETRIEVAL_ERROR, "Cannot read the certificates of store {0}: {1}"},
		{PRIVATE_KEY_RETRIEVAL_ERROR, "Cannot read private key {0} from keystore {1}: {2}"},
		{KEY_STORE_PWD_LOOKUP_ERROR, "Cannot find the password of key alias {1} in keystore {0}"},
		{INVALID_KEY_ALIAS, "Invalid key alias: {0}"},
		{STORE_DATA_RETRIEVAL_ERROR, "Cannot read the entries of store {0}"},
		{KEY_STORE_REFRESH_ERROR, "Keystore {0} was reloaded with an error: {1}"},
		{TRUST_STORE_REFRESH_ERROR, "Truststore {0} was reloaded with an error: {1}"},
		{KEY_STORE_REFRESH_ERROR_1, "Cannot reload keystore {0}"},
		{TRUST_STORE_REFRESH_ERROR_1, "Cannot reload truststore {0}"},
		{KEY_STORE_REFRESHED_1, "Keystore {0} was reloaded, but no key alias is configured with a password"},
		{KEY_STORE_REFRESHED_3, "Keystore {0} was reloaded; these key aliases have no configured password: {1}"},
		{KEY_STORE_REFRESHED_4, "Keystore {0} was reloaded; these configured key aliases are no longer in the store: {1}"},
		{KEY_STORE_DELETE_ERROR, "Cannot delete keystore {0}"},
		{TRUST_STORE_DELETE_ERROR, "Cannot delete truststore {0}"},
		{TRUST_DELETE_ERROR_USED_AS_SECONDARY, "Truststore {0} cannot be deleted: truststore {1} uses it as its secondary truststore"},
		{DEFAULT_KEYSTORE_DESCRIPTION, "Default keystore of the server"},
		{DEFAULT_TRUSTSTORE_DESCRIPTION, "Default truststore of the server"},
		{DEFAULT_JVM_TRUSTSTORE_DESCRIPTION, "Truststore of the Java runtime"},
		{USUPPORTED_CERTIFICATE_TYPE, "Certificate {1} of store {0} is of the unsupported type {2}"},
	};
}
