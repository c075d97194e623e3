package com.talrero.is.dynamicvariables.assets;

import com.talrero.is.util.IDataArray;
import com.talrero.is.util.IDataMap;

import java.util.Map;
import java.util.Set;

/**
 * Interface representing the Sensitive Variable
 *
 */
public interface IAsset {

	/**
	 * Provide Asset id
	 * 
	 * @return assetId
	 */
	String getAssetId();

	/**
	 * Provide Asset Sensitive variable display name
	 * 
	 * @return displayName
	 */
	String getDisplayName();

	/**
	 * Provide Asset Type of Sensitive variable
	 * 
	 * @return type
	 */
	String getType();

	/**
	 * Provide Sensitive Variable Category
	 * 
	 * @return category
	 */
	String getCategory();

	/**
	 * Provide Sensitive variable value
	 * 
	 * @return value
	 */
	String getValue();

	/**
	 * Provide Sensitive variable state
	 * 
	 * @return state
	 */
	State getState();

	/**
	 * Provide the metadata of a Sensitive Variable
	 * 
	 * @return sourceMetadata
	 */
	Map<String, String> getSourceMetadata();

	/**
	 * Provide the set of property groups of the Sensitive Variable
	 * 
	 * @return propertyGroups
	 */
	Set<IAssetPropertyGroup> getPropertyGroups();

	/**
	 * Converts IAsset object to IDataMap
	 * 
	 * @return assetDetailsMap
	 */
	default IDataMap toIDataMap(boolean includePropsDetail) {
		// The id, display name, type, category and value keys are always written. State, source
		// metadata and groups are written only when they are present.
		IDataMap assetDetailsMap = new IDataMap();
		assetDetailsMap.put(AssetConstants.ASSET_ID_KEY, getAssetId());
		assetDetailsMap.put(AssetConstants.DISPLAY_NAME_KEY, getDisplayName());
		assetDetailsMap.put(AssetConstants.TYPE_KEY, getType());
		assetDetailsMap.put(AssetConstants.CATEGORY_KEY, getCategory());
		assetDetailsMap.put(AssetConstants.PROP_VALUE_KEY, getValue());

		// The state is stored as its display name from toString, e.g. "Not applicable" rather than
		// NOT_APPLICABLE. State.fromValue reads that form back.
		if (getState() != null) {
			assetDetailsMap.put(AssetConstants.STATE_KEY, getState().toString());
		}

		// A null map leaves the sourceMetadata key out. An empty map still writes an empty nested
		// document.
		Map<String, String> sourceMetadataMap = getSourceMetadata();
		if (sourceMetadataMap != null) {

			IDataMap sourceMetadataIDataMap = new IDataMap();
			for (String key : sourceMetadataMap.keySet()) {
				String value = sourceMetadataMap.get(key);
				sourceMetadataIDataMap.put(key, value);
			}
			assetDetailsMap.put(AssetConstants.SOURCE_METADATA_KEY, sourceMetadataIDataMap.getIData());
		}

		// When this is false, groups are left out even if the asset has them. Group order follows
		// the Set's iteration order.
		if (includePropsDetail) {
			Set<IAssetPropertyGroup> propertyGroups = getPropertyGroups();
			IDataArray propertyGroupsIDataArray = new IDataArray();

			// A null or empty set writes no groups key rather than an empty array.
			if (propertyGroups != null && !propertyGroups.isEmpty()) {

				for (IAssetPropertyGroup propertyGroup : propertyGroups) {
					propertyGroupsIDataArray.add(propertyGroup.toIDataMap());
				}
				assetDetailsMap.put(AssetConstants.GROUPS_KEY, propertyGroupsIDataArray.toIDataArray());
			}
		}

		return assetDetailsMap;
	}

}
