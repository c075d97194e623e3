/*
 * Holds the string constants used when assets are converted to and from IDataMap pipelines,
 * together with status values, a temp folder path and a key pattern. The key constants name
 * entries at several nesting levels: the asset map built by IAsset.toIDataMap, its group maps, the
 * property maps inside each group and the option maps inside each property. Some values repeat,
 * such as "name", "displayName" and "value", but each copy is written to a different nested map,
 * so they never collide.
 */
package com.talrero.is.dynamicvariables.assets;

/**
 * Asset Constants
 * 
 *
 */
public final class AssetConstants {
	
	/**
	 * Private so the class cannot be instantiated; it only carries static members.
	 */
	private AssetConstants() {}

	/**
	 * Keys of the top-level asset map that IAsset.toIDataMap fills.
	 */
	public static String ASSET_ID_KEY = "assetId";
	public static String DISPLAY_NAME_KEY = "displayName";
	public static String TYPE_KEY = "type";
	public static String CATEGORY_KEY="category";
	public static String STATE_KEY = "state";
	public static String SOURCE_METADATA_KEY = "sourceMetadata";
	/**
	 * Holds the group list; group entries use the next three keys, as
	 * IAssetPropertyGroup.toIDataMap writes them.
	 */
	public static String GROUPS_KEY = "groups";
	public static String GROUP_NAME_KEY = "name";
	public static String GROUP_DISPLAY_NAME_KEY= "displayName";
	public static String GROUP_PROPERTIES_KEY = "properties";
	/**
	 * Keys of each property map that IAssetProperty.toIDataMap writes.
	 */
	public static String PROP_PROPERTY_KEY_KEY = "propertyKey";
	public static String PROP_NAME_KEY = "name";
	public static String PROP_DISPLAY_NAME_KEY = "displayName";
	public static String PROP_TYPE_KEY = "type";
	public static String PROP_REQUIRED_KEY = "required";
	public static String PROP_SECRET_KEY = "secret";
	/**
	 * Also used by IAsset.toIDataMap for the asset's own value.
	 */
	public static String PROP_VALUE_KEY = "value";
	public static String PROP_DEFAULT_VALUE_KEY = "defaultValue";
	public static String PROP_OPTIONS_KEY = "options";
	/**
	 * Keys of option maps written by both IAssetValueOption and ILookupOption.
	 */
	public static String PROP_OPTIONS_VALUE_KEY = "value";
	public static String PROP_OPTIONS_DISPLAY_NAME_KEY= "displayName";
	public static String PROP_LOOKUPREFERENCE_KEY = "lookupReference";
	public static String PROP_LOOKUP_DETAILS_KEY = "lookupOptions";
	public static String PROP_LOOKUP_DEPENDENT_PROPS_OPTIONS_KEY= "dependentFieldsOptions";
	public static String PACKAGE_NAME_KEY = "packageName";
	public static String PROJECT_PACKAGE_NAME_KEY = "projectPackageName";
	public static String ASSET_ENABLED_KEY="enable";
	public static String ASSET_UPDATE_KEY = "updateAsset";
	public static String INSTANCE_ID_KEY = "instanceId";
	public static String AGENT_GROUP_KEY = "agentGroup";
	public static String ASSET_PROPERTIES_KEY = "properties";
	public static String ENABLE_CONNECTION_KEY = "enableConnection";
	public static String CONNECTOR_ID = "connectorId";
	public static String ASSET_METADATA = "assetMetadata";
	public static String CONNECTION_ALIAS = "connectionAlias";
	public static final String CONDITIONAL_VISIBILITY_KEY = "conditionalVisibility";
	public static final String UNIT_OF_MEASUREMENT_KEY = "unitOfMeasurement";
	public static final String ALLOW_VARIABLE_SUBSTITUTION_KEY = "allowVariableSubstitution";
	public static final String PROJECT_PACKAGE_ZIP = "projectPackageZip";
	public static final String TEMP_FOLDER_PATH = "./temp";
	/**
	 * Status values, not map keys.
	 */
	public static final String STATUS_SUCCESS_KEY = "SUCCESS";
	public static final String STATUS_FAILURE_KEY = "FAILURE";
	public static final String RESULT_KEY = "result";
	public static final String MESSAGES_KEY = "messages";
	public static final String MESSAGE_KEY = "message";
	/**
	 * A full message text rather than a map key.
	 */
	public static final String COMMIT_FAST_FORWARD_MESSAGE_KEY = "Push operation failed: REJECTED_NONFASTFORWARD";
	public static final String REPO_URL_KEY = "repoURL";
	public static final String AUTO_COMMIT_KEY = "autoCommit";
	public static final String COMMIT_RESULT_KEY = "commit_result";
	public static final String COMMIT_MESSAGES_KEY = "commit_messages";
	/**
	 * Three indexed placeholders joined by dots; under java.text.MessageFormat, the arguments a, b
	 * and c give "a.b.c".
	 */
	public static final String ASSET_PROPERTY_KEY_FORMAT = "{0}.{1}.{2}";
}
