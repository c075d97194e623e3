/*
 * Property of type LONG with a current value, a default value and an ordered option list, all
 * starting unset. Options feed the inherited substitution rule: any entry makes it return false
 * unless a choice was set explicitly.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;
import com.talrero.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongProperty extends BaseProperty<Long> {

	private Long value;
	private Long defaultValue;
	private List<IAssetValueOption<Long>> possibleValues = new ArrayList<>();

	public LongProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.LONG);
	}

	public void setValue(Long value) {
		this.value = value;
	}

	@Override
	public Long getValue() {
		return this.value;
	}

	public void setDefaultValue(Long defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public Long getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Appends in call order, keeping duplicates; afterwards the list can only be read through the
	 * read-only view.
	 */
	public void addPossibleValue(IAssetValueOption valueOption) {
		this.possibleValues.add(valueOption);
	}

	@Override
	public List<IAssetValueOption<Long>> getPossibleValues() {
		return Collections.unmodifiableList(this.possibleValues);
	}
}
