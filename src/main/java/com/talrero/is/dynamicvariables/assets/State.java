/*
 * Defines the fixed set of sensitive variable states, each carrying a display label that toString
 * returns and fromValue matches without regard to case.
 */
package com.talrero.is.dynamicvariables.assets;

import com.talrero.is.dynamicvariables.DynamicVariablesException;
import com.talrero.is.dynamicvariables.DynamicVariablesHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Data type for Sensitive Variable state
 * 
 * 
 *
 */
public enum State {

	ENABLED("Enabled"), DISABLED("Disabled"), SUSPENDED("Suspended"), UNKNOWN("Unknown"), NOT_APPLICABLE("Not applicable");

	private State(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		// IAsset.toIDataMap stores this label, for example "Enabled", which fromValue maps back.
		return displayName;
	}
	
	/**
	 * Returns null for null or empty input. The constant name "NOT_APPLICABLE" matches no label
	 * and throws, while "not applicable" matches.
	 */
	public static State fromValue(String value) throws DynamicVariablesException {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		for (State state : values()) {
			if (state.displayName.equalsIgnoreCase(value)) {
				return state;
			}
		}
		throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(56, value));
	}

	private String displayName;
}
