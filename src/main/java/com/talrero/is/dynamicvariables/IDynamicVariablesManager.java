package com.talrero.is.dynamicvariables;

import com.talrero.is.dynamicvariables.assets.IAsset;
import com.talrero.is.dynamicvariables.assets.ILookupOption;
import com.talrero.is.dynamicvariables.assets.State;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Interface definition for the Dynamic Variables functionality
 */
public interface IDynamicVariablesManager {

	/**
	 * Check for variable
	 * @param value
	 * @return true if a variable is in @value
	 */
	public boolean containsDynamicVariable(String value);
	
	/**
	 * Replace dynamic variable for a given value
	 * @param value
	 * @return String (dynamic value)
	 */
	public String replaceDynamicVariable(String value);
	
	/**
	 * Get a map of all the dynamic variables encountered
	 * @return a map containing all the dynamic entries
	 */
	public Map<String, String> getDynamicVariables();
	
	/**
	 * Get the original properties.
	 * @return the original properties
	 */
	public Properties getOriginalProperties();
	
	/**
	 * Returns the Template Reader
	 * @return
	 */
	public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader();

	/**
	 * Get the properties that are currently in memory.
	 * @return the original properties. Modifying the returned object does not modify internal
	 * object.
	 */
	public Properties getTemplateProperties();

	/**
	 * Get properties that are currently in memory. However, only properties 
	 * that originated from a template file (i.e. not env variables) will be returned.
	 * @return the original properties sourced from file. Modifying the returned object does not 
	 * modify internal object.
	 */
	public Properties getTemplatePropertiesForOrigin();
	
	
	/**
	 * 	Single-Responsibility: Describes  assets .. Calls  {@link IDynamicVariablesProcessor#listAssets()}
	 *  Ability to get a list of assets should be something which should be easily accessible to all other application modules.
	 * ( Also use-case specific security concerns should be passed on down to processor and connector implementations for deliberation )
	 * 
	 * @param identifier
	 * @param category
	 * @param filterValue this information that can be used to filter the list of assets
	 * @param assetIdList
	 * @return
	 * @throws DynamicVariablesConfigException 
	 */
	public List<IAsset> listAssets(String identifier , String category , State filterValue ,Set<String> assetIdList) throws DynamicVariablesConfigException;
	
	/**
	 * List the assets
	 * @param category the processor identifier
	 * @param processorName The processor instance name. The processor category
	 * @param assetFilterValue when listing assets, specified the state you would like to filter
	 * @param assetPropertiesList A List of the propertiesfor which the value should be populated. If empty, all the properties are populated
	 * @param assetProperties The variable assetProps allows setting of values for properties that require initialization.
	 * @return List<IAsset>
	 * @throws DynamicVariablesConfigException
	 */
	public List<IAsset> listAssets(String category, String processorName, State assetFilterValue, Set<String> assetPropertiesList, Map<String, String> assetProperties) throws DynamicVariablesConfigException;

	/**
	 * 	Describes an asset Single-Responsibility: Describes one  asset .. Calls  IProcessor.describeAsset() for the given assetType name
	 * 
	 * @param assetType
	 * @param assetName
	 * @return
	 * @throws DynamicVariablesConfigException 
	 */
	public IAsset describeAsset(String assetType, String assetName) throws DynamicVariablesConfigException;
	
	/**
	 * Enable/activates an asset
	 * @param assetType the processor identifier
	 * @param assetName The processor instance name. The processor category
	 * @return boolean
	 * @throws DynamicVariablesConfigException 
	 */
	
	public boolean enableAsset(String assetType, String assetName) throws DynamicVariablesConfigException;

	
	/**
	 * Disable/deactivates an asset
	 * @param assetType the processor identifier
	 * @param assetName The processor instance name. The processor category
	 * @return boolean
	 * @throws DynamicVariablesConfigException 
	 */
	public boolean disableAsset(String assetType, String assetName) throws DynamicVariablesConfigException;

	
	/**
	 * Updates an asset's read properties
	 * @param assetType The processor category.
	 * @param assetName The processor instance name.
	 * @param readProperties Properties to be updated. Create builds a static list of properties.
	 * @return
	 * @throws DynamicVariablesConfigException 
	 */
	public boolean updateAsset(String assetType, String assetName, Map<String, String> readProperties) throws DynamicVariablesConfigException;

	/**
	 * Returns the value of the asset state property 
	 * @param assetType
	 * @param assetName
	 * @return
	 * @throws DynamicVariablesConfigException 
	 */
	public String getAssetStateProperty(String assetType,String assetName) throws DynamicVariablesConfigException;

	/**
	 * Lookup for values whose properties changed. UI call this when the user 
	 *  changes a property that is a reference.
	 * @param assetType The processor category.
	 * @param referenceProperty Property name.
	 * @param currentValue The new property value.
	 * @param assetProperties Property map.
	 * @return The lookup values.
	 * @throws DynamicVariablesConfigException
	 */
	public List<ILookupOption> lookupValues(String assetType, String referenceProperty, String currentValue, Map<String, String> assetProperties) throws DynamicVariablesConfigException;

	/**
	 * Creates an asset. This is called by the UI and SDK to create assets.
	 * @param type Type of the asset
	 * @param asset A mapping of _type : <type> to corresponding asset
	 * @param assetProps A mapping of the properties needed to create the asset.
	 * @return The created asset name.
	 * @throws DynamicVariablesConfigException
	 */
	public String createAsset(String type, Map<String, String> asset, Map<String, String> assetProps) throws DynamicVariablesConfigException;

	/**
	 * Removes an asset from the registry.
	 * @param type Type of the asset
	 * @param assetIdentifier Identity of an asset specific to that type
	 * @throws DynamicVariablesConfigException
	 */
	@Deprecated
	public void removeAsset(String type, String assetIdentifier) throws DynamicVariablesConfigException;
	
	/**
	 * Removes an asset from the registry
	 * @param type Type of the asset
	 * @param assetIdentifier Identity of an asset specific to that type
	 * @param RemoveProps This map contains supplementary data to be processed when removing the asset
	 * @throws DynamicVariablesConfigException
	 */
	public void removeAsset(String type, String assetIdentifier, Map<String, String> RemoveProps) throws DynamicVariablesConfigException;
	
	/**
	 * This retrieves all asset properties and their corresponding values
	 * @param type Type of the asset
	 * @param assetDetail This is a Map containing the asset name and values for "protocol", "connectorType", "assetName"
	 * @return List<IAsset>
	 * @throws DynamicVariablesConfigException
	 */
	public List<IAsset> describeAssetProperties(String type, Map<String, String> assetDetail) throws DynamicVariablesConfigException;
	
	
	/**
	 * Get the connection types and capabilities for the given asset type.
	 * @param assetType Type of the asset
	 * @param capability The capability
	 * @return list of maps describing the connection types
	 * @throws DynamicVariablesConfigException
	 */
	public List<Map<String,String>> getConnectionType(String assetType, String capability) throws DynamicVariablesConfigException;
	
}
