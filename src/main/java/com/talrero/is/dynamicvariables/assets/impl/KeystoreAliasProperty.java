/*
 * A StringProperty tagged with type KEYSTORE_ALIAS through the protected constructor; all value,
 * default and option handling is inherited from StringProperty.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.PropertyType;

public class KeystoreAliasProperty extends StringProperty {

	public KeystoreAliasProperty(String propertyKey, String name, String displayName, boolean isRequired,
			boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.KEYSTORE_ALIAS);
	}
}
