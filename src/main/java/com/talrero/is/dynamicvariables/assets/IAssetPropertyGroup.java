package com.talrero.is.dynamicvariables.assets;

import com.talrero.is.util.IDataArray;
import com.talrero.is.util.IDataMap;

import java.util.List;

/**
 * Sensitive Variable property group interface
 *
 */
public interface IAssetPropertyGroup {

	/**
	 * Provide Asset group name
	 * 
	 * @return name
	 */
	String getName();

	/**
	 * Provide asset group display name
	 * 
	 * @return displayName
	 */
	String getDisplayName();

	/**
	 * Provide list of asset group properties
	 * 
	 * @return properties
	 */
	List<IAssetProperty> getProperties();

	/**
	 * Converts IAssetPropertyGroup object to IDataMap
	 * 
	 * @return propertyGroup
	 */
	default IDataMap toIDataMap() {
		// Name and displayName are always written. The properties key appears only for a non-empty
		// list, in list order, and each property is converted by its own toIDataMap.
		IDataMap propertyGroup = new IDataMap();
		propertyGroup.put(AssetConstants.GROUP_NAME_KEY, getName());
		propertyGroup.put(AssetConstants.GROUP_DISPLAY_NAME_KEY, getDisplayName());

		List<IAssetProperty> properties = getProperties();
		if (properties != null && !properties.isEmpty()) {
			IDataArray propertyIDataList = new IDataArray();

			for (IAssetProperty property : properties) {
				propertyIDataList.add(property.toIDataMap());
			}

			propertyGroup.put(AssetConstants.GROUP_PROPERTIES_KEY, propertyIDataList.toIDataArray());
		}

		return propertyGroup;
	}

}
