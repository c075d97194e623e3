/*
 * A PasswordProperty tagged KEYSTORE_PASSWORD; it inherits the forced secret flag, the
 * WmSecureString storage and the null default.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.PropertyType;

public class KeystorePasswordProperty extends PasswordProperty {

	protected KeystorePasswordProperty(String propertyKey, String name, String displayName, boolean isRequired) {
		super(propertyKey, name, displayName, isRequired, PropertyType.KEYSTORE_PASSWORD);
	}
}
