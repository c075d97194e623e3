/*
 * Property of a string type with a current value, a default value and an ordered option list. The
 * public constructor fixes the type to STRING, while the protected one lets the alias subclasses
 * pass their own PropertyType.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;
import com.talrero.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringProperty extends BaseProperty<String> {

	private String value;
	private String defaultValue;
	private List<IAssetValueOption<String>> possibleValues = new ArrayList<>();

	protected StringProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret,
			PropertyType propertyType) {
		super(propertyKey, name, displayName, isRequired, isSecret, propertyType);
	}

	public StringProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.STRING);
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Appends in call order and keeps duplicates; any entry makes the inherited substitution rule
	 * return false unless a choice was set explicitly.
	 */
	public void addPossibleValue(IAssetValueOption valueOption) {
		this.possibleValues.add(valueOption);
	}

	@Override
	public List<IAssetValueOption<String>> getPossibleValues() {
		return Collections.unmodifiableList(this.possibleValues);
	}

	/**
	 * Delegates to BaseProperty unchanged; the stored choice then takes precedence over the
	 * derived rule.
	 */
	@Override
	public void setAllowVariableSubstitution(boolean allowVariableSubstitution) {
		super.setAllowVariableSubstitution(allowVariableSubstitution);
	}
}
