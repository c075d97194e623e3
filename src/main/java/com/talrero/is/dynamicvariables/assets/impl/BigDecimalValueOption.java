/*
 * Pairs a BigDecimal with the label shown for it, forming one entry in a property's
 * possible-values list. Both fields are set by the constructor and can be replaced later through
 * the setters.
 */
package com.talrero.is.dynamicvariables.assets.impl;

import com.talrero.is.dynamicvariables.assets.IAssetValueOption;

import java.math.BigDecimal;

public class BigDecimalValueOption implements IAssetValueOption<BigDecimal> {

	private BigDecimal value;
	private String displayName;

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public BigDecimalValueOption(BigDecimal value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	@Override
	public BigDecimal getValue() {
		return this.value;
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}
}
