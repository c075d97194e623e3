package com.talrero.is.dynamicvariables;

import com.talrero.is.dynamicvariables.assets.IAsset;
import com.talrero.is.dynamicvariables.assets.ILookupOption;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This is a processor that handles that actual populating of templates.
 */
public interface IDynamicVariablesProcessor {

	
	// PART - 1 : Templating related methods
	
	/**
	 * A properties object that should be placed in the template file if the file does not
	 * exit. This allows the client to make edits and re-deploy.
	 * A client should return null of no template properties are needed.
	 * All the property values must be text because they will applied to 
	 * the templates edit file.
	 * The contents of this object should match what the client expects
	 * in its process method. A null return indicates no file needs to
	 * be written.
	 * @return The properties object needed to fill a property file.
	 */
	public Properties getTemplateProperties();
	
	/**
	 * The type of processor. In most cases, this will be *Deploy so it matches
	 * the deploy type.
	 * @return The type string.
	 */
	public String getType();
	
	/**
	 * Get a mapping between property name and a human readable description of
	 * the property or an empty string if it does not have one. This will be written
	 * into the comments of the template property file so non-developers can more 
	 * easily edit the files. If getTemplateProperties returns null, the mapping 
	 * is ignored and processing is as before.
	 * @return The mapping.
	 */
	public Map<String,String> getTemplatePropertyMappings();
	


	// PART -2 : General methods
	
	/**
	 * Process templates. This is an update call. The UI will pass in required values as
	 * strings.
	 * @param props
	 * @throws DynamicVariablesException
	 */
	public void process(Properties props) throws DynamicVariablesException;

	/**
	 * 
	 * <br/>
	 * <strong>Remember:</strong> Methods need to be Idempotent.
	 * @param info 
	 */
	public void setProcessorInfo(ProcessorInfo info);
	
	/**
	 * 
	 * <br/>
	 * <strong>Remember:</strong> Methods need to be Idempotent.
	 * @return Returns the {@link ProcessorInfo} object
	 */
	public ProcessorInfo getProcessorInfo();
	
	
	/**
	 * Method to translate attribute names from internal logic to that required to be exposed for rest interface
	 * @param name
	 * @return
	 */
	public String translateAttributeFromRestToInternal(String name);
	
	
	// PART -3 : Lookup related methods
	
	/**
	 * List assets
	 * @return 
	 * @throws DynamicVariablesConfigException
	 */
	public default List<? extends IAsset> listAssets() throws DynamicVariablesConfigException {
		// These defaults let a processor implement only the templating methods. Lookups then
		// report no assets instead of throwing.
		return Collections.emptyList();
	}
	
	/**
	 * Same empty default, and the metadata is ignored.
	 */
	public default List<? extends IAsset> listAssets(Map<String,String> metadata) throws DynamicVariablesConfigException {
		return Collections.emptyList();
	}
	
	
	/**
	 * Gets a single asset's information
	 * @param assetIdentifier Identity of the asset specific to that type
	 * @return details of an asset
	 * @throws DynamicVariablesConfigException
	 */
	public default IAsset describeAsset(String assetIdentifier) throws DynamicVariablesConfigException {
		// The default yields null for every identifier, so callers must handle a missing asset.
		return null;
	}
	
	/**
	 * Search for asset properties that are refrences to other assets.
	 * @param lookupReference Property name.
	 * @param searchValue The updated property value.
	 * @param assetProperties Map of properties to update.
	 * @return List of objects 
	 */
	public default List<ILookupOption> lookupValues(String lookupReference, String searchValue, Map<String, String> assetProperties) throws DynamicVariablesConfigException {
		// By default no lookup options are offered, whatever the search value.
		return Collections.emptyList();
	}
	
	/**
	 * The default reports that nothing was enabled. It does not throw, despite the declared
	 * UnsupportedOperationException.
	 */
	public default boolean enableAsset(String assetIdentifier) throws UnsupportedOperationException, DynamicVariablesConfigException {
		return false;
	}
	
	/**
	 * The default reports that nothing was disabled, and it does not throw.
	 */
	public default boolean disableAsset(String assetIdentifier) throws UnsupportedOperationException, DynamicVariablesConfigException {
		return false;
	}
	
	/**
	 * The default leaves the asset unchanged and reports false.
	 */
	public default boolean updateAsset(String assetIdentifier, Map<String,String> assetProperties) throws DynamicVariablesConfigException {
		return false;
	}

	/**
	 * This is the default name of the property holding an asset's enabled state. Processors that
	 * store it under another name must override this.
	 */
	public default String getAssetStateProperty(String assetIdentifier) throws UnsupportedOperationException {
		return "connectionEnabled";
	}
	

	/**
	 * Adds an asset to the registry.
	 * @param asset is a Map of <type> to corresponding asset
	 * @param assetProps are the remaining attributes
	 * @return String
	 * @throws DynamicVariablesConfigException
	 */
	public default String createAsset(Map<String, String> asset, Map<String, String> assetProps) throws DynamicVariablesConfigException {
		// A null name means no asset was created.
		return null;
	}
	
	/**
	 * Removes an asset from the registry
	 * @param assetIdentifier each asset/connector has a unique identification
	 * @throws DynamicVariablesConfigException
	 */
	@Deprecated
	public default void removeAsset(String assetIdentifier) throws DynamicVariablesConfigException {
		
	}
	
	
	/**
	 * Removal is a silent no-op unless overridden.
	 */
	public default void removeAsset(String assetIdentifier, Map<String, String> assetMetadata) throws DynamicVariablesConfigException {
		
	}
	
	/**
	 * This gets the all connector types and capabilities for the specified identifier.
	 * @param identifier
	 * @return list of maps with mapping uniqueId and capability for the corresponding identifier, UI can use this to populate connector dropdowns.
	 * @throws DynamicVariablesConfigException
	 */
	public default List<Map<String,String>> getConnectionType(String identifier) throws DynamicVariablesConfigException{
		// By default no connection types are listed, so a dropdown filled from this stays empty.
		return Collections.emptyList();
	}
	
	/**
	 * This retrieves all asset properties and their corresponding values
	 * @param assetIdentifier connections/apps identifier
	 * @return List<IAsset> list of the asset properties with custom objects
	 * @throws DynamicVariablesConfigException
	 */
	public default List<IAsset> describeAssetProperties(Map<String, String> assetIdentifier) throws DynamicVariablesConfigException {
		// By default no properties are described for any identifier.
		return Collections.emptyList();
	}
}
