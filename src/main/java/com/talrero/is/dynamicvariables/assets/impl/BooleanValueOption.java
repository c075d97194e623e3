/*
 * Pairs a Boolean with its display label as one selectable entry in a property's possible values.
 * The value is a boxed Boolean and may be null, and both fields stay mutable through the setters.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;

public class BooleanValueOption implements IAssetValueOption<Boolean> {

	private Boolean value;
	private String displayName;

	public void setValue(Boolean value) {
		this.value = value;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public BooleanValueOption(Boolean value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	@Override
	public Boolean getValue() {
		return this.value;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}
}
