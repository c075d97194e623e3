package com.talrero.is.dynamicvariables.assets;

import com.talrero.is.util.IDataArray;
import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Interface for the Sensitive Variable/Asset property
 *
 */
public interface IAssetProperty<T> {
	/**
	 * Provide asset property key
	 * 
	 * @return propertyKey
	 */
	String getPropertyKey();

	/**
	 * Provide asset property name
	 * 
	 * @return name
	 */
	String getName();

	/**
	 * Provide asset property display name
	 * 
	 * @return displayName
	 */
	String getDisplayName();

	/**
	 * Provide asset property type
	 * 
	 * @return type
	 */
	PropertyType getType();
	
	
	/**
	 * Provide asset property unit of measurement
	 * 
	 * @return unitOfMeasurement
	 */	
	default String getUnitOfMeasurement () {
		// Because this returns "" by default, the unitOfMeasurement key is always written, even
		// when an implementation does not override it.
		return "";
	}
	
	
	/**
	 * Returns true if the property allows variable substitution
	 * 
	 * @return allowVariableSubstitution
	 */
	boolean getAllowVariableSubstitution() ;
	

	/**
	 * Returns true if the asset property is required
	 * 
	 * @return isRequired
	 */
	boolean isRequired();

	/**
	 * Returns true if the asset property is secret
	 * 
	 * @return isSecret
	 */
	boolean isSecret();

	/**
	 * Provide asset property value
	 * 
	 * @return value
	 */
	T getValue();

	/**
	 * Provide asset property default value
	 * 
	 * @return defaultValue
	 */
	T getDefaultValue();

	/**
	 * Provide asset property list of possible values
	 * 
	 * @return possibleValues
	 */
	List<IAssetValueOption<T>> getPossibleValues();

	/**
	 * Provide asset property lookup reference value
	 * 
	 * @return lookupReference
	 */
	String getLookupReference();
	
	
	/**
	 * Provide the conditional visibility of this property, keyed by property key
	 * with the list of values for each key.
	 * 
	 * @return conditionalVisibility
	 */
	default Map<String,List<String>> getConditionalVisibility() {
		// The empty default means the conditionalVisibility key is left out of toIDataMap.
		return Collections.emptyMap();
	}

	/**
	 * convert IAssetProperty object to IDataMap
	 * 
	 * @return assetPropertyMap
	 */
	default IDataMap toIDataMap() {

		// These keys are written even when their values are null. The type goes in as the
		// PropertyType object itself, whereas IAsset writes its state as a string.
		IDataMap assetProperty = new IDataMap();
		assetProperty.put(AssetConstants.PROP_PROPERTY_KEY_KEY, getPropertyKey());
		assetProperty.put(AssetConstants.PROP_NAME_KEY, getName());
		assetProperty.put(AssetConstants.PROP_DISPLAY_NAME_KEY, getDisplayName());
		assetProperty.put(AssetConstants.PROP_TYPE_KEY, getType());
		assetProperty.put(AssetConstants.PROP_REQUIRED_KEY, isRequired());
		assetProperty.put(AssetConstants.PROP_SECRET_KEY, isSecret());
		assetProperty.put(AssetConstants.PROP_VALUE_KEY, getValue());
		assetProperty.put(AssetConstants.PROP_DEFAULT_VALUE_KEY, getDefaultValue());

		List<IAssetValueOption<T>> possibleValues = getPossibleValues();
		// The options key appears only for a non-empty list, and it keeps the list's order.
		if (possibleValues != null && !possibleValues.isEmpty()) {
			IDataArray optionsIDataArray = new IDataArray();

			for (IAssetValueOption<T> option : possibleValues) {
				optionsIDataArray.add(option.toIDataMap());
			}

			assetProperty.put(AssetConstants.PROP_OPTIONS_KEY, optionsIDataArray.toIDataArray());
		}
		assetProperty.put(AssetConstants.UNIT_OF_MEASUREMENT_KEY, getUnitOfMeasurement());
		assetProperty.put(AssetConstants.ALLOW_VARIABLE_SUBSTITUTION_KEY, getAllowVariableSubstitution());
		assetProperty.put(AssetConstants.PROP_LOOKUPREFERENCE_KEY, getLookupReference());
		
		
		// Each key maps to an IData[] of one-field documents. For example, {"mode": ["a","b"]}
		// becomes mode -> [{value:"a"}, {value:"b"}]. Every list must be non-null, because
		// stream() is called on it without a check.
		Map<String,List<String>> conditionalVisibility = getConditionalVisibility();
		
		// A null or empty map leaves the key out entirely.
		if (conditionalVisibility != null && !conditionalVisibility.isEmpty()) {
			IDataMap conditionalVisibilityIDataMap = new IDataMap();
			
			for (Map.Entry<String,List<String>> entries : conditionalVisibility.entrySet()) {
				List<String> value = entries.getValue();
				conditionalVisibilityIDataMap.put(entries.getKey(), value.stream()
					.map(v -> IDataFactory.create("value",v))
					.collect(Collectors.toList())
					.toArray(new IData[value.size()]));
			}
			
			assetProperty.put(AssetConstants.CONDITIONAL_VISIBILITY_KEY, conditionalVisibilityIDataMap.getIData());
		}	

		return assetProperty;
	}
}
