/*
 * A StringProperty whose type is KEY_ALIAS instead of STRING, set through the protected
 * StringProperty constructor; value and option handling work unchanged.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.PropertyType;

public class KeyAliasProperty extends StringProperty {

	public KeyAliasProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.KEY_ALIAS);
	}
}
