/*
 * Holds the metadata shared by every typed asset property: identity strings, the PropertyType,
 * required and secret flags, an optional lookup reference and unit, a substitution override and
 * conditional-visibility entries. Subclasses supply the value, default value and possible values,
 * and getAllowVariableSubstitution combines this state with the subclass's getPossibleValues to
 * work out its answer.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetProperty;
import com.talrero.is.dynamicvariables.assets.PropertyType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseProperty<T> implements IAssetProperty<T> {
	private String propertyKey;
	private String name;
	private String displayName;
	private PropertyType type;
	private boolean isRequired;
	private boolean isSecret;
	private String lookupReference;
	private String unitOfMeasurement;
	/**
	 * Null means no explicit choice has been made; the setter takes a primitive, so once it runs
	 * the field cannot go back to null.
	 */
	private Boolean allowVariableSubstitution = null;
	/**
	 * Keyed by asset property key, each entry holding a list of property values; a repeated key
	 * replaces the earlier list, and each list is stored as passed, not copied.
	 */
	private Map<String, List<String>> conditionalVisibility = new HashMap<>();

	public BaseProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret,
			PropertyType propertyType) {
		this.propertyKey = propertyKey;
		this.name = name;
		this.displayName = displayName;
		this.isRequired = isRequired;
		this.isSecret = isSecret;
		this.type = propertyType;
	}

	@Override
	public String getPropertyKey() {
		return this.propertyKey;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	@Override
	public PropertyType getType() {
		return this.type;
	}

	@Override
	public boolean isRequired() {
		return this.isRequired;
	}

	@Override
	public boolean isSecret() {
		return this.isSecret;
	}

	public void setLookupReference(String lookupReference) {
		this.lookupReference = lookupReference;
	}

	@Override
	public String getLookupReference() {
		return this.lookupReference;
	}
	
	public void setUnitOfMeasurement(String unitOfMeasurement) {
		this.unitOfMeasurement = unitOfMeasurement;
	}

	@Override
	public String getUnitOfMeasurement() {
		return this.unitOfMeasurement;
	}

	@Override
	public boolean getAllowVariableSubstitution() {
		// An explicit setting always takes precedence over the derived rule below.
		if (this.allowVariableSubstitution != null) {
			return this.allowVariableSubstitution;
		}

		// Otherwise substitution is refused for a BOOLEAN type, a non-empty lookup reference or a
		// non-empty possible-values list. For example, a STRING property with no lookup reference
		// and no options returns true, and adding one option makes it return false.
		if (this.getType() == PropertyType.BOOLEAN
				|| (this.getLookupReference() != null && !this.getLookupReference().isEmpty())
				|| (this.getPossibleValues() != null && !this.getPossibleValues().isEmpty())) {
			return false;
		}
		return true;
	}

	public void setAllowVariableSubstitution(boolean allowVariableSubstitution) {
		this.allowVariableSubstitution = allowVariableSubstitution;
	}

	public void addConditionalVisibility(String assetPropertyKey, List<String> propertyValues) {
		this.conditionalVisibility.put(assetPropertyKey, propertyValues);
	}

	public void removeConditionalVisibility(String assetPropertyKey) {
		this.conditionalVisibility.remove(assetPropertyKey);
	}

	@Override
	public Map<String, List<String>> getConditionalVisibility() {
		// This is a read-only view of the live map, so later add or remove calls show through it.
		return Collections.unmodifiableMap(this.conditionalVisibility);
	}
}
