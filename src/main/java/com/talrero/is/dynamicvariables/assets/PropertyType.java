package com.talrero.is.dynamicvariables.assets;

/**
 * The data type of an asset property, as clients see it in the property's IData.
 */
public enum PropertyType {
	STRING, INTEGER, LONG, BIGDECIMAL, BOOLEAN, KEY_ALIAS, KEYSTORE_ALIAS, KEYSTORE_PASSWORD, TRUSTSTORE_ALIAS,
	TRUSTSTORE_PASSWORD
}
