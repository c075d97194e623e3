/*
 * Property of type INTEGER holding a current value, a default value and an ordered list of
 * options. The values start null and the list starts empty; adding an option changes the inherited
 * substitution answer to false unless a choice was set explicitly.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;
import com.talrero.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntegerProperty extends BaseProperty<Integer> {

	private Integer value;
	private Integer defaultValue;
	private List<IAssetValueOption<Integer>> possibleValues = new ArrayList<>();

	public IntegerProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.INTEGER);
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	@Override
	public Integer getValue() {
		return this.value;
	}

	public void setDefaultValue(Integer defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Integer getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Appends in call order without a duplicate check; getPossibleValues then exposes the result
	 * read-only.
	 */
	public void addPossibleValue(IAssetValueOption valueOption) {
		this.possibleValues.add(valueOption);
	}

	@Override
	public List<IAssetValueOption<Integer>> getPossibleValues() {
		return Collections.unmodifiableList(this.possibleValues);
	}
}
