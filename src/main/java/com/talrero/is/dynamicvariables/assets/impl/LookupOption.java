/*
 * One entry of a lookup: a string value with an optional label, an optional description and an
 * optional map of value options per field. The constructors chain, with each form passing its
 * arguments on to the shorter one.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;
import com.talrero.is.dynamicvariables.assets.ILookupOption;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LookupOption implements ILookupOption {

	private String value;
	private String displayName;
	private String description;
	private Map<String, List<IAssetValueOption>> fieldValues;

	public LookupOption(String value) {
		this.value = value;
	}

	public LookupOption(String value, String displayName) {
		this(value);
		// A null label falls back to the value: new LookupOption("A", null) shows "A", while the
		// one-argument constructor leaves the label null.
		this.displayName = Objects.nonNull(displayName) ? displayName : value;
	}

	public LookupOption(String value, String displayName, String description) {
		this(value, displayName);
		this.description = description;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public String getDisplayValue() {
		return this.displayName;
	}

	@Override
	public Map<String, List<IAssetValueOption>> getFieldValues() {
		// Returns null when no map was ever set; otherwise a read-only view whose inner lists are
		// still the caller's own.
		return Objects.nonNull(fieldValues) ? Collections.unmodifiableMap(fieldValues) : null;
	}

	public void setFieldValues(Map<String, List<IAssetValueOption>> fieldValues) {
		this.fieldValues = fieldValues;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
