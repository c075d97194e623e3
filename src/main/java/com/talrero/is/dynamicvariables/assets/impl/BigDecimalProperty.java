/*
 * Property of type BIGDECIMAL that keeps a current value, a default value and an ordered list of
 * selectable options. Both values start null and the option list starts empty, so the inherited
 * substitution rule returns true until an option or a lookup reference is added.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;
import com.talrero.is.dynamicvariables.assets.PropertyType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BigDecimalProperty extends BaseProperty<BigDecimal> {

	private BigDecimal value;
	private BigDecimal defaultValue;

	private List<IAssetValueOption<BigDecimal>> possibleValues = new ArrayList<>();

	public BigDecimalProperty(String propertyKey, String name, String displayName, boolean isRequired,
			boolean isSecret) {
		super(propertyKey, name, displayName, isRequired, isSecret, PropertyType.BIGDECIMAL);
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	@Override
	public BigDecimal getValue() {
		return this.value;
	}

	public void setDefaultValue(BigDecimal defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public BigDecimal getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Appends in call order; an option added twice is kept twice.
	 */
	public void addPossibleValue(IAssetValueOption valueOption) {
		this.possibleValues.add(valueOption);
	}

	@Override
	public List<IAssetValueOption<BigDecimal>> getPossibleValues() {
		return Collections.unmodifiableList(this.possibleValues);
	}
}
