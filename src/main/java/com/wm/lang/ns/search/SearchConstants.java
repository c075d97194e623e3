/*
 * Gathers the string keys for IData documents that describe searches and their results, plus an
 * enum of signature kinds. SearchResult reads and writes its fields under the node, flag, lock,
 * info and item keys. Changing any of those key values therefore changes the encoded form that
 * both its decoding constructor and getIData depend on.
 */
package com.wm.lang.ns.search;

public interface SearchConstants {
    /**
     * These keys mirror the fields of SearchCondition and SearchScope, such as searchString,
     * searchTimeOut, searchStringType, includeSystemPkg, exactMatch and caseInsensitive.
     */
    public static final String CONDITION = "condition"; //$NON-NLS-1$
	public static final String SEARCH_STRING = "searchString"; //$NON-NLS-1$
	public static final String SEARCH_TIME_OUT = "searchTimeOut"; //$NON-NLS-1$
	public static final String SEARCH_STRING_TYPE = "searchStringType"; //$NON-NLS-1$
	public static final String SCOPE = "scope"; //$NON-NLS-1$
	public static final String PKGNAME = "pkgName"; //$NON-NLS-1$
	public static final String NSNAME = "nsName"; //$NON-NLS-1$
	public static final String NODETYPE = "nodeType"; //$NON-NLS-1$
	public static final String LOCK_STATUS = "lockStatus"; //$NON-NLS-1$
	public static final String INCLUDESYSPKG = "includeSystemPkg"; //$NON-NLS-1$
	public static final String EXACT_MATCH = "exactMatch"; //$NON-NLS-1$
	public static final String CASE_INSENSITIVE = "caseInsensitive"; //$NON-NLS-1$
	/**
	 * The key text is substitutionEnabled, without the check prefix that the constant name
	 * carries.
	 */
	public static final String CHECK_SUBSTITUTION_ENABLED = "substitutionEnabled"; //$NON-NLS-1$
	
	public static final String NSTYPE = "nsType"; //$NON-NLS-1$
	/**
	 * The publishable flag uses the short key isPub, while the other flags use keys equal to their
	 * field names; SearchResult writes each of these flags as a "true" or "false" string.
	 */
	public static final String IS_PUBLISHABLE = "isPub"; //$NON-NLS-1$
	public static final String IS_NOTIFICATION = "isNotification"; //$NON-NLS-1$
	public static final String IS_XMLRECORD = "isXmlRecord"; //$NON-NLS-1$
	public static final String IS_JSONSCHEMA_RECORD = "isJsonSchemaRecord"; //$NON-NLS-1$
	public static final String IS_AVROSCHEMA_RECORD = "isAvroSchemaRecord"; //$NON-NLS-1$
	public static final String IS_SCHEMAREGISTRY_RECORD = "isSchemaRegistryRecord"; //$NON-NLS-1$

	
	public static final String NODE_NAME = "nodeName"; //$NON-NLS-1$
	public static final String NODE_PKG = "nodePackage"; //$NON-NLS-1$
	/**
	 * SearchResult stores the node type under the key "type", which is distinct from the NSTYPE
	 * key "nsType" above.
	 */
	public static final String NODE_NSTYPE = "type"; //$NON-NLS-1$

	public static final String SEARCH_RESULTS = "results"; //$NON-NLS-1$
	public static final String ITEMS = "items"; //$NON-NLS-1$
	public static final String ITEM_PATH = "itemPath"; //$NON-NLS-1$
	public static final String ITEM_LOCATION = "itemLocation"; //$NON-NLS-1$
	/**
	 * INFO serves both for a result's own info list and for each item's info list; SearchResult
	 * decodes each entry from its code and message keys.
	 */
	public static final String INFO = "info";  //$NON-NLS-1$
	public static final String INFO_CODE = "code"; //$NON-NLS-1$
	public static final String INFO_MESSAGE = "message"; //$NON-NLS-1$
	
	public static final String OLD_NAME = "oldName";  //$NON-NLS-1$
	public static final String NEW_NAME = "newName";  //$NON-NLS-1$
	public static final String VAR_PATH = "path"; //$NON-NLS-1$
	
	public static final String REF_NODES = "refNodes"; //$NON-NLS-1$
	
	public static final String DUMMY_DOC = "DummyDoc";//$NON-NLS-1$

	// the signature types used to differentiate along the I/O and none step
	public enum RefactorSignature {
		INPUT, OUTPUT, NONE
	}

}
