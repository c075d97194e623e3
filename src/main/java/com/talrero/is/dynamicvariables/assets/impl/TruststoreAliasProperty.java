/*
 * A StringProperty tagged TRUSTSTORE_ALIAS through the protected constructor, with value, default
 * and option handling all inherited.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.PropertyType;

public class TruststoreAliasProperty extends StringProperty {

	public TruststoreAliasProperty(String propertyKey, String name, String displayName, boolean isRequired,
			boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.TRUSTSTORE_ALIAS);
	}
}
