/*
 * Property whose value is held in a WmSecureString and read back as a String. The secret flag is
 * always passed as true, and each subclass supplies its own PropertyType.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;
import com.talrero.is.dynamicvariables.assets.PropertyType;
import com.wm.util.security.WmSecureString;

import java.util.Collections;
import java.util.List;

public class PasswordProperty extends BaseProperty<String> {

	private WmSecureString value;

	protected PasswordProperty(String propertyKey, String name, String displayName, boolean isRequired,
			PropertyType propertyType) {
		super(propertyKey, name, displayName, isRequired, true, propertyType);
	}

	public void setValue(String value) {
		// Each call wraps the new string in a fresh WmSecureString, replacing the previous one.
		this.value = new WmSecureString(value);
	}

	/**
	 * Returns null until setValue is called, because the field is null until then.
	 */
	@Override
	public String getValue() {
		return this.value == null ? null : this.value.toString();
	}

	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public List<IAssetValueOption<String>> getPossibleValues() {
		// Always empty, so the inherited substitution rule returns true here unless a lookup
		// reference or an explicit choice is set.
		return Collections.EMPTY_LIST;
	}
}
