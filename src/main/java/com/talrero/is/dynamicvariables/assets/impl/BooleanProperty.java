/*
 * Property of type BOOLEAN with a current value, a default value and an ordered option list.
 * Because its type is BOOLEAN, the inherited substitution rule returns false unless
 * setAllowVariableSubstitution stores an explicit choice.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;
import com.talrero.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BooleanProperty extends BaseProperty<Boolean> {

	private Boolean value;
	private Boolean defaultValue;
	private List<IAssetValueOption<Boolean>> possibleValues = new ArrayList<>();

	public BooleanProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.BOOLEAN);
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	@Override
	public Boolean getValue() {
		return this.value;
	}

	public void setDefaultValue(Boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Boolean getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Appends in call order; duplicates are kept.
	 */
	public void addPossibleValue(IAssetValueOption valueOption) {
		this.possibleValues.add(valueOption);
	}

	@Override
	public List<IAssetValueOption<Boolean>> getPossibleValues() {
		return Collections.unmodifiableList(this.possibleValues);
	}

	/**
	 * Delegates unchanged, so an explicit true here overrides the BOOLEAN rule in BaseProperty.
	 */
	@Override
	public void setAllowVariableSubstitution(boolean allowVariableSubstitution) {
		super.setAllowVariableSubstitution(allowVariableSubstitution);
	}
}
