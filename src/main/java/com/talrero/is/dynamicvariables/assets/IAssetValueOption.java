package com.talrero.is.dynamicvariables.assets;

import com.talrero.is.util.IDataMap;

/**
 * Interface representing sensitive variable value options sets
 *
 */
public interface IAssetValueOption<T> {
	
	/**
	 * Provide Sensitive Variable value
	 * 
	 * @return value
	 */
	T getValue();
	
	/**
	 * Provide Sensitive Variable display name
	 * 
	 * @return displayName
	 */
	String getDisplayName();

	/**
	 * Converts IAssetValueOption object to IDataMap
	 * 
	 * @return assetValueOption
	 */
	default IDataMap toIDataMap() {
		// ILookupOption uses the same "value" and "displayName" keys, so options and lookup
		// entries have the same basic shape. The value is stored as T, not converted.
		IDataMap assetValueOption = new IDataMap();
		assetValueOption.put(AssetConstants.PROP_OPTIONS_VALUE_KEY, getValue());
		assetValueOption.put(AssetConstants.PROP_OPTIONS_DISPLAY_NAME_KEY, getDisplayName());

		return assetValueOption;
	}
}
