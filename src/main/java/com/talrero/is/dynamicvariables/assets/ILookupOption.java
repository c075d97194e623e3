package com.talrero.is.dynamicvariables.assets;

import com.talrero.is.util.IDataArray;
import com.talrero.is.util.IDataMap;

import java.util.List;
import java.util.Map;

/**
 * Interface representing the Lookup options for the property
 *
 */
public interface ILookupOption {
	

	/**
	 * Provides Sensitive Variable Type values
	 * 
	 * @return value
	 */
	String getValue();
	/**
	 * Provides Sensitive Variable Type Display values
	 * 
	 * @return displayValue
	 */
	String getDisplayValue();

	/**
	 * Provides Sensitive Variable Type dependent field values
	 * 
	 * @return fieldValues
	 */
	Map<String, List<IAssetValueOption>> getFieldValues();

	/**
	 * Converts ILookupOption object to IDataMap
	 * 
	 * @return assetLookupOption
	 */
	default IDataMap toIDataMap() {
		IDataMap assetLookupOption = new IDataMap();
		assetLookupOption.put(AssetConstants.PROP_OPTIONS_VALUE_KEY, getValue());
		// The display value is stored under "displayName", which matches IAssetValueOption.
		assetLookupOption.put(AssetConstants.PROP_OPTIONS_DISPLAY_NAME_KEY, getDisplayValue());

		Map<String, List<IAssetValueOption>> dependentPropsValuesMap = getFieldValues();
		// A null map leaves out dependentFieldsOptions. Any non-null map writes it, even an empty
		// one.
		if (dependentPropsValuesMap != null) {

			IDataMap dependentPropsIDataMap = new IDataMap();
			for (String key : dependentPropsValuesMap.keySet()) {
				List<IAssetValueOption> valuesList = dependentPropsValuesMap.get(key);

				// Keys whose lists are null or empty are dropped. For example, {"a": [], "b": [x]}
				// yields only "b".
				if (valuesList != null && !valuesList.isEmpty()) {
					IDataArray valuesListIDataArray = new IDataArray();

					for (IAssetValueOption valueOption : valuesList) {
						valuesListIDataArray.add(valueOption.toIDataMap());
					}

					dependentPropsIDataMap.put(key, valuesListIDataArray.toIDataArray());
				}
			}

			assetLookupOption.put(AssetConstants.PROP_LOOKUP_DEPENDENT_PROPS_OPTIONS_KEY,
					dependentPropsIDataMap.getIData());
		}
		return assetLookupOption;
	}
}
