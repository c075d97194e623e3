/*
 * Supplies the message text for configuration variable processing as a
 * java.util.ListResourceBundle. Each int constant is a message ID. The contents table pairs the
 * decimal string of that ID with a pattern in java.text.MessageFormat syntax, so a lookup must use
 * Integer.toString of the constant as its key, not the int itself. Callers fill the {0}, {1}…
 * placeholders with arguments in index order. Inside a pattern, '' renders as one single quote.
 * The constants and the table are kept in step by hand, and the order of rows has no effect on
 * lookup.
 */
package com.talrero.is.dynamicvariables.resources;

import java.util.ListResourceBundle;

/**
 * Message bundle for configuration variables processing.
 */
public class DynamicVariablesMsgBundle extends ListResourceBundle {

    /** Property key not found in configuration file */
    public static final int IDATAXML_KEY_NOT_FOUND = 1,
    /** Record not found */
    IDATAXML_RECORD_NOT_FOUND = 2, XML_KEY_NOT_FOUND = 3,
    /** Configuration file not found */
    CFG_FILE_NOT_FOUND = 4,
    /** CacheManager key is not valid */
    CM_KEY_INVALID = 5, XML_ELEMENT_MISSING = 6,
    /** Property changed */
    PROPERTY_CHANGED = 7,
    /** Password changed */
    PASSWORD_CHANGED = 8, PROPERTY_MISSING = 9, UNEXPECTED_KEY_TOKEN = 10, NEW_PASSWORD_IS_NULL = 11,
    /** Update password failed */
    PASSWORD_UPDATE_FAILED = 12,
    /** Unrecognized password key */
    UNRECOGNIZED_PASSWORD_KEY = 13,
    /** Unable to write log file */
    LOG_FILE_ERR = 14, TEMPLATE_FILE_NOT_FOUND = 15, TEMPLATE_FILE_FOUND = 16,
    /** Password handle missing */
    MISSING_PASSWORD_HANDLE = 17,
    /** Enabled Attribute Missing */
    MISSING_ENABLED_KEYWORD = 18, HEALTHINDICATOR_KEY_MALFORMED = 19, HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND = 20,
    HEALTHINDICATOR_NOT_FOUND = 21, MESSAGING_KEY_NOT_FOUND = 22, CONSUL_KEY_NOT_FOUND = 23,
    /** User password changed */
    USER_PASSWORD_CHANGED = 24,
    /** Core packages not allowed */
    CORE_PACKAGES_NOT_ALLOWED = 25,
    /** Manifest file not found */
    PACKAGE_MANIFEST_NOTFOUND = 26,
    /** Package invalid key value */
    PACKAGE_INVALID_KEY_VALUE = 27,
    /** Package manifest write error */
    PACKAGE_MANIFEST_WRITE_ERROR = 28,
    /** Package manifest I/O error */
    PACKAGE_MANIFEST_IOERROR = 29,
    /** Package manifest format error */
    PACKAGE_MANIFEST_FORMAT_ERROR = 30,
    /** Configuration file not created */
    CFG_FILE_NOT_CREATED = 31, CFG_FILE_CREATE_ERROR = 32, REQUIRED_VALUES_MISSING = 33,
    /** Invalid protocol */
    PROTOCOL_INVALID = 34, MESSAGING_TYPE_INVALID = 36, NON_SINGLETON_BROKER_ALIAS = 37,
    /** Configuration file access error */
    CFG_FILE_ACCESS_ERROR = 38, SECRET_FILE_READING_ERROR = 39, IS_PROCESSOR_CNF_READING_ERROR = 40,
    /** Folder not Created Error */
    CFG_FOLDER_NOT_CREATED = 41, JDBC_FUNCTION_CFG_NOT_FOUND = 42,
    /** ACL Permission added */
    ACL_PERMISSION_ADDED = 43,
    /** Group was created */
    GROUP_CREATED = 44,
    /** Users added to group */
    GROUP_USERS_ADDED = 45,
    /** ACL Group added */
    ACL_GROUP_ADDED = 46, UNRECOGNIZED_ASSET_INFO_KEY = 47, UNRECOGNIZED_PROCESSOR_INFO_KEY = 48,
    /** No Processor for Asset */
    NO_MATCHING_PROCESSOR_FOR_TYPE = 49,
    /** No Processor for Category Asset */
    NO_MATCHING_PROCESSORS_FOR_CATEGORY = 50,
    /** LDAP Server group missing */
    LDAP_SERVER_NO_GROUP_SET = 51,

    ASSET_INVALID_STATE = 56,

    /** The License File Is Not Valid */
    INVALID_LICENSE_FILE = 101,
    /** The License File Is Expired */
    EXPIRED_LICENSE_FILE = 102,
    /** The License File is not for Microservices */
    NO_MICROSERVICES = 103,
    /** Dynamic Variables processing is disallowed */
    NO_DYNAMIC_VARIABLES_PROCESSING = 104,
    /** The License File Is Missing */
    LICENSE_FILE_MISSING = 105,
    /** CanNot Write License to File */
    CANT_WRITE_LICENSE_FILE = 106,

    /** License File Copied */
    COPIED_LICENSE_FILE = 107,

    /** The License file exists but cannot be read */
    UNABLE_TO_PARSE_LICENSE_FILE = 123,

    /** no license info found in license file */
    NO_INFO_IN_LICENSE_FILE = 124,

    /** license file signature mismatch */
    LICENSE_FILE_SIGNATURE_MISMATCH = 125,
    /** Email Listener properties missing */
    EMAIL_LISTENER_PROPS_MISSING = 108,
    /** Email Listener alias added */
    EMAIL_LISTENER_ALIAS_ADDED = 109,
    /** Email Listener configuration file added */
    EMAIL_LISTENER_CONFIG_ADDED = 110,
    /** Missing properties file */
    MISSING_PROPERTIES_FILE = 111,
    /** Changed property in properties file */
    PROPERTY_VALUE_CHANGED = 112,
    /** Merging template file */
    TEMPLATE_FILE_MERGING = 113,
    /** Begin merging template properties */
    TEMPLATE_FILE_BEGIN_MERGING = 114,
    /** End merging of properties file */
    TEMPLATE_FILE_END_MERGING = 115,
    /** Invalid key format */
    BAD_KEY_FORMAT = 116,
    /** Config dir for package doesn't exist */
    PACKAGE_CONFIG_DOESNT_EXIST = 117,
    /** Password manager creation error */
    PASS_MAN_CREATION_ERROR = 118,
    /** Unable to start server as the license is invalid or unreadable */
    CANNOT_START_SERVER = 119, INVALID_LICENSE_FILE_ROOT_CAUSE = 120, NO_PERMISSIONS_LICENSE_FILE = 121,
    /** Encrypting Message */
    ENCRYPTION_KEY = 122,

    ENDPOINT_PROTOCOL_PROCESS_ERROR = 123,

    WRONG_SECURITY_PROFILE = 124,

    CUSTOM_SECURITY_FILE_PROCESSING_ISSUE = 125,

    CUSTOM_SECURITY_FILE_NOT_FOUND = 126,

    /** Vault module Messages */
    VAULT_PARSE_SUCCESS = 127, VAULT_OVERWRITE_WARNING = 128, VAULT_PRIMARY_SUCCESS = 129, VAULT_CONFIG_SUCCESS = 130,
    VAULT_VAR_ERROR = 131, VAULT_INVALID_TYPE = 132, VAULT_INVALID_TYPE_SUBCLASS = 133, VAULT_MULTIPLE_PRIMARY = 134,
    VAULT_PRIMARY_NOT_ENABLED = 135, VAULT_PRIMARY_UNREACHABLE = 136,

    VAULT_INVALID_SYNTAX_FOR_PROPERTY = 137, VAULT_PRIMARY_CANNOT_BE_UNSET = 138, VAULT_PRIMARY_CANNOT_BE_DISABLED = 139,
    VAULT_VALIDATION_ERROR = 140, VAULT_VAR_NULL_OR_EMPTY = 141,

    /** HTTP listener properties missing */
    HTTP_PORT_LISTENER_PROPS_MISSING = 142,
    /** New http listener added */
    HTTP_PORT_LISTENER_ALIAS_ADDED = 143,
    /** New http listener configuration file added */
    HTTP_PORT_LISTENER_CONFIG_ADDED = 144,

    /** HTTPS listener properties missing */
    HTTPS_PORT_LISTENER_PROPS_MISSING = 145,
    /** New https listener added */
    HTTPS_PORT_LISTENER_ALIAS_ADDED = 146,
    /** New https listener configuration file added */
    HTTPS_PORT_LISTENER_CONFIG_ADDED = 147,

    /** Package doesnt exist */
    URL_ALIAS_PACKAGE_DOES_NOT_EXIST = 148,

    URL_ALIAS_ASSET_VALIDATION_ERROR = 149,

    URL_ALIAS_ASSET_EMPTY_CONFIG_ERROR = 150,

    URL_ALIAS_TEMPLATE_READ_ERROR = 151, URL_ALIAS_NOT_FOUND = 151,

    URL_ALIAS_ADD_ERROR = 152,

    INVALID_ASSETID_MESSAGE = 153,

    /** possible values for Default Partition Bytes */
    POSSIBLE_VALUES_DEFAULT_PARTITION_BYTES = 154,

    /** possible values for Heap Doc Bytes */
    POSSIBLE_VALUES_HEAP_DOC_BYTES = 155,

    /** possible values for Big Memory */
    POSSIBLE_VALUES_BIG_MEM = 156,

    /** unit of measure message */
    UOM_MESSAGE = 157,

    /** common message for unit of measure */
    POSSIBLE_VALUES_COMMON_MESSAGE = 158,

    /** Streaming aliases processed */
    STREAMING_ALIAS_ADDED = 159,

    /** decryption error */
    DECRYPTION_ERROR_OCCURRED = 160,
    VAULT_COPYING_SECRETS = 171,

    VAULT_PACKAGE_PASSMAN_ERROR = 172,

    VAULT_SYSTEM_PACKAGE_NOT_ALLOWED = 173,

    VAULT_PACKAGE_VAULT_ISSUE = 174,

    PASSWORD_MANAGER_NULL = 175,

    DEBUG_MSG = 9999;

    /** Retrieve contents of this bundle. */
    @Override
    protected Object[][] getContents() {
        // Hands ListResourceBundle the shared static table itself rather than a copy.
        // ListResourceBundle builds its key-to-pattern lookup from these rows when the bundle is
        // first queried, so each row must be a two-element array of a String key and a non-null
        // value. A null key or value makes that loading step throw. Getting a key that has no row
        // raises MissingResourceException from ResourceBundle.getString rather than returning
        // null.
        return contents;
    }

    /**
     * Each row is {key, pattern}, and the key is the constant rendered in decimal. For example,
     * PROPERTY_CHANGED is 7, so its key is "7". Formatting its pattern with the arguments "a.cnf",
     * "x", "y", "jdbc.p.url" produces "Changed property in a.cnf. Old value: x. New value: y.
     * Configuration variable key: jdbc.p.url." MISSING_ENABLED_KEYWORD writes ''enabled'', which
     * prints as 'enabled'. DEBUG_MSG maps to "{0}", so its single argument passes through as the
     * whole message. PROPERTY_MISSING puts {1} before {0}, so the property name is the second
     * argument even though it appears first in the text.
     */
    static final Object[][] contents = {
            { Integer.toString(DynamicVariablesMsgBundle.NEW_PASSWORD_IS_NULL),
                    "Password cannot be NULL or empty for key {0}" },
            { Integer.toString(DynamicVariablesMsgBundle.PASSWORD_UPDATE_FAILED),
                    "Update Password failed for key {0}; Exception={1}" },
            { Integer.toString(DynamicVariablesMsgBundle.UNRECOGNIZED_PASSWORD_KEY),
                    "Unrecognized password key {0}" },
            { Integer.toString(DynamicVariablesMsgBundle.IDATAXML_KEY_NOT_FOUND),
                    "Property corresponding to key {0} not found in configuration file {1}." },
            { Integer.toString(DynamicVariablesMsgBundle.IDATAXML_RECORD_NOT_FOUND),
                    "Record {0} not found in configuration file {1}." },
            { Integer.toString(DynamicVariablesMsgBundle.XML_KEY_NOT_FOUND),
                    "Property corresponding to key {0} not found in XML file {1}." },
            { Integer.toString(DynamicVariablesMsgBundle.CFG_FILE_NOT_FOUND),
                    "Configuration file {0} not found." },

            {
                    Integer.toString(DynamicVariablesMsgBundle.CFG_FOLDER_NOT_CREATED),
                    "Configuration folder {0} could not be created." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CFG_FILE_ACCESS_ERROR),
                    "Error accessing configuration file {0}." },

            {
                    Integer.toString(DynamicVariablesMsgBundle.CM_KEY_INVALID),
                    "CacheManager key is not valid: {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.XML_ELEMENT_MISSING),
                    "{0} does not have a {1} element." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PROPERTY_CHANGED),
                    "Changed property in {0}. Old value: {1}. New value: {2}. Configuration variable key: {3}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PASSWORD_CHANGED),
                    "Set password in secure password store. Password handle: {0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PROPERTY_MISSING),
                    "Property {1} is missing in {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.UNEXPECTED_KEY_TOKEN),
                    "Unexpected token \"{0}\" found in {1} key: {2}. Ignoring this property." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.LOG_FILE_ERR),
                    "Unable to write to logs/configurationvariables.log. Configuration variables log messages will be written to the standard output stream." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.TEMPLATE_FILE_NOT_FOUND),
                    "No configuration variables template files found for {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.TEMPLATE_FILE_FOUND),
                    "Configuration variables template file found at {0} will be used for processing." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.MISSING_PASSWORD_HANDLE),
                    "Encryptor is creating password handle because the given password handle {0} does not exist in the password store." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.MISSING_ENABLED_KEYWORD),
                    "HealthIndicator configuration for indicator {0} missing element ''enabled''." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HEALTHINDICATOR_KEY_MALFORMED),
                    "HealthIndicator property key {0} for indicator {1} malformed." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND),
                    "HealthIndicator property key {0} for indicator {1} not found." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HEALTHINDICATOR_NOT_FOUND),
                    "HealthIndicator {0} not found in configuration file." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.MESSAGING_KEY_NOT_FOUND),
                    "Messaging alias {0} key {1} not found in configuration file." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CONSUL_KEY_NOT_FOUND),
                    "Consul alias {0} key {1} not found in configuration file." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CFG_FILE_NOT_CREATED),
                    "Configuration file {0} for the new asset {1} could not be created." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CFG_FILE_CREATE_ERROR),
                    "Error creating a configuration file for the new asset {0}, exception: {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.REQUIRED_VALUES_MISSING),
                    "Required values {0} missing from the properties supplied for configuration." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PROTOCOL_INVALID),
                    "Protocol {0} is not valid and cannot be used." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.MESSAGING_TYPE_INVALID),
                    "Type is invalid for messaging alias {0}. Can only be UM or BROKER." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.NON_SINGLETON_BROKER_ALIAS),
                    "Only one broker alias can exist at the time. Found another broker alias {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.IS_PROCESSOR_CNF_READING_ERROR),
                    "Exception while loading processors.cnf: {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.SECRET_FILE_READING_ERROR),
                    "Exception occurred while reading secret file {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.JDBC_FUNCTION_CFG_NOT_FOUND),
                    "Configuration file for JDBC Function alias {0} not found. Skipping this alias." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.ACL_PERMISSION_ADDED),
                    "Setting {0} permission for {1} to {2}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.UNRECOGNIZED_ASSET_INFO_KEY),
                    "Unrecognized asset info parameter key: {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.UNRECOGNIZED_PROCESSOR_INFO_KEY),
                    "Unrecognized processor info parameter key: {0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.NO_MATCHING_PROCESSOR_FOR_TYPE),
                    "There is no registered processor for type {0}. Please use a different type." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.NO_MATCHING_PROCESSORS_FOR_CATEGORY),
                    "There are no registered processors for category {0}. Please use a different category." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.LDAP_SERVER_NO_GROUP_SET),
                    "LDAP server definition {0} does not have group set. You must set this property for ACL mappings to work correctly." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.ASSET_INVALID_STATE),
                    "Not a valid state for an asset {0}. Valid values are ''Enabled'', ''Disabled'', ''Suspended'', ''Not applicable'' and ''Unknown''." },

            {
                    Integer.toString(DynamicVariablesMsgBundle.INVALID_LICENSE_FILE),
                    "License file {0} is not valid." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.EXPIRED_LICENSE_FILE),
                    "License file {0} is expired." },

            {
                    Integer.toString(DynamicVariablesMsgBundle.INVALID_LICENSE_FILE_ROOT_CAUSE),
                    "Issue encountered trying to parse the license file: {0}" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.NO_MICROSERVICES),
                    "License file {0} is not enabled for the Microservices functionality." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.NO_DYNAMIC_VARIABLES_PROCESSING),
                    "Unable to perform configuration variables processing because license does not include Microservices." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.LICENSE_FILE_MISSING),
                    "License file {0} does not exist or permissions are missing for it. Cannot use this license file." },

            {
                    Integer.toString(DynamicVariablesMsgBundle.NO_PERMISSIONS_LICENSE_FILE),
                    "License file {0} exists but permissions are missing to be able to read it. Cannot use this license file." },

            {
                    Integer.toString(DynamicVariablesMsgBundle.CANT_WRITE_LICENSE_FILE),
                    "Unable to write license file {0}. Cannot use the license file {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.COPIED_LICENSE_FILE),
                    "Successfully copied source license file {0} to destination {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.UNABLE_TO_PARSE_LICENSE_FILE),
                    "License file {0} is not readable." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.NO_INFO_IN_LICENSE_FILE),
                    "No license info in license file {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.LICENSE_FILE_SIGNATURE_MISMATCH),
                    "Checksum failed for license file {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.USER_PASSWORD_CHANGED),
                    "Changed password for user {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CORE_PACKAGES_NOT_ALLOWED),
                    "Changing core package active state not allowed for {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PACKAGE_MANIFEST_NOTFOUND),
                    "Manifest file for package {0} not found." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PACKAGE_INVALID_KEY_VALUE),
                    "Only ''true'' or ''false'' allowed for package {0}, found {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PACKAGE_MANIFEST_WRITE_ERROR),
                    "Error writing Manifest file for package {0}, exception: {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PACKAGE_MANIFEST_IOERROR),
                    "Error reading Manifest file for package {0}, exception: {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PACKAGE_MANIFEST_FORMAT_ERROR),
                    "Encountered format error in Manifest file for package {0}, exception: {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.EMAIL_LISTENER_PROPS_MISSING),
                    "Email application properties missing for new alias {0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.EMAIL_LISTENER_ALIAS_ADDED),
                    "New Email listener alias {0} added" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.EMAIL_LISTENER_CONFIG_ADDED),
                    "New Email listener config file added to package {0} location {1}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.MISSING_PROPERTIES_FILE),
                    "Applications property file {0} not found." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PROPERTY_VALUE_CHANGED),
                    "Application property {0} value replaced: old value={1}, new value={2}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.TEMPLATE_FILE_MERGING),
                    "Merging Application property file {0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.TEMPLATE_FILE_BEGIN_MERGING),
                    "Begin merging Application property files." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.TEMPLATE_FILE_END_MERGING),
                    "End merging Application property files." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.GROUP_CREATED),
                    "Group {0} created." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.GROUP_USERS_ADDED),
                    "Added users {0} to group {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.ACL_GROUP_ADDED),
                    "Group {0} added to {1} list of ACL {2}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.BAD_KEY_FORMAT),
                    "Property key {0} does not conform to the standard assetType.alias.property format and is excluded from processing." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PACKAGE_CONFIG_DOESNT_EXIST),
                    "Config folder for package {0} does not exist. Package may be missing, or its structure corrupted." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.PASS_MAN_CREATION_ERROR),
                    "There was an error creating password manager for package {0}. Exception: {1}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CANNOT_START_SERVER),
                    "The license provided is invalid or cannot be read. Remove application.properties file or provide a valid MSR license." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.ENCRYPTION_KEY),
                    "Configuration Variables are encrypted using {0}." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.DEBUG_MSG),
                    "{0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.ENDPOINT_PROTOCOL_PROCESS_ERROR),
                    "There was an error with processing and saving the configuration file for config record {0} with password handle {1} and template file {2}. More details: {3}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.WRONG_SECURITY_PROFILE),
                    "Security profile value {0} is invalid. The value must be PROD or DEV." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CUSTOM_SECURITY_FILE_PROCESSING_ISSUE),
                    "Processing the custom-security.properties file failed." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.CUSTOM_SECURITY_FILE_NOT_FOUND),
                    "The custom-security.properties file was not found." },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PARSE_SUCCESS),
                    "Successfully parsed properties to add vault connection with alias: ''{0}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_OVERWRITE_WARNING),
                    "Found existing vault connection(s), properties will override existing configuration in case of conflict." },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PRIMARY_SUCCESS),
                    "Primary vault connection with alias: ''{0}'' is reachable and valid." },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_CONFIG_SUCCESS), "Successfully updated file: ''{0}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_VAR_ERROR),
                    "Error while processing vault connection variable: ''{0}'', reason: ''{1}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_INVALID_TYPE),
                    "Invalid vault connection configuration: Type is required!" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_INVALID_TYPE_SUBCLASS),
                    "Invalid vault connection configuration: Type must be a subclass of ''{0}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_MULTIPLE_PRIMARY),
                    "Invalid vault connection configuration: Multiple primary vault connections found!" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PRIMARY_NOT_ENABLED),
                    "Invalid vault connection configuration: Primary vault connection is not enabled!" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PRIMARY_UNREACHABLE),
                    "Primary vault connection with alias: ''{0}'' is not reachable, reason: ''{1}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_INVALID_SYNTAX_FOR_PROPERTY),
                    "Invalid syntax for key: ''{0}'', ignoring this property." },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PRIMARY_CANNOT_BE_UNSET),
                    "Invalid vault connection configuration: ''{0}'' is set to primary, cannot be unset." },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PRIMARY_CANNOT_BE_DISABLED),
                    "Invalid vault connection configuration: ''{0}'' is set to primary, cannot be disabled." },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_VALIDATION_ERROR),
                    "Invalid vault connection configuration for alias: ''{0}'', reason: ''{1}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_VAR_NULL_OR_EMPTY),
                    "Lookup of vault connection variable: ''{0}'' returned null/blank." },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_COPYING_SECRETS),
                    "Copying secrets for vault connection alias: ''{0}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PACKAGE_PASSMAN_ERROR),
                    "Error while setting vault connection alias: ''{0}'' for package: ''{1}'', reason: ''{2}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_SYSTEM_PACKAGE_NOT_ALLOWED),
                    "Package vault connection alias: ''{0}'' is not allowed for system package: ''{1}''" },
            { Integer.toString(DynamicVariablesMsgBundle.VAULT_PACKAGE_VAULT_ISSUE),
                    "Error while configuring vault connection for package: ''{0}'', reason: ''{1}''" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HTTP_PORT_LISTENER_PROPS_MISSING),
                    "HTTP listener application properties missing for new alias: {0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HTTP_PORT_LISTENER_ALIAS_ADDED),
                    "New HTTP listener alias {0} added." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HTTP_PORT_LISTENER_CONFIG_ADDED),
                    "New HTTP listener config file added to package: {0} at location: {1}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HTTPS_PORT_LISTENER_PROPS_MISSING),
                    "HTTPS listener application properties missing for new alias: {0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HTTPS_PORT_LISTENER_ALIAS_ADDED),
                    "New HTTPS listener alias {0} added." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.HTTPS_PORT_LISTENER_CONFIG_ADDED),
                    "New HTTPS listener config file added to package: {0} at location: {1}" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.URL_ALIAS_PACKAGE_DOES_NOT_EXIST),
                    "Package {0} does not exist. URL aliases associated with this package will not be processed" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.URL_ALIAS_ASSET_VALIDATION_ERROR),
                    "Invalid content {0} in {1} for {2}" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.URL_ALIAS_ASSET_EMPTY_CONFIG_ERROR),
                    "Configuration is incomplete in {0} for {1}" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.URL_ALIAS_TEMPLATE_READ_ERROR),
                    "There was an error while the reading xml template for the URL alias {0}" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.URL_ALIAS_NOT_FOUND),
                    "URL alias {0} not found" },
            {
                    Integer.toString(DynamicVariablesMsgBundle.URL_ALIAS_ADD_ERROR),
                    "There was an error while adding URL alias {0} to the package {1}" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.INVALID_ASSETID_MESSAGE),
                    "Asset is either invalid or no details found." },
            {
                    Integer.toString(DynamicVariablesMsgBundle.UOM_MESSAGE),
                    "unit of measure is not configured properly for key:{0}" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.POSSIBLE_VALUES_COMMON_MESSAGE),
                    "value to be determined with right unit of measure " },

            {
                    Integer.toString(DynamicVariablesMsgBundle.POSSIBLE_VALUES_DEFAULT_PARTITION_BYTES),
                    "Format: <integer> [ k | m ]" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.POSSIBLE_VALUES_BIG_MEM),
                    "Format: <integer> [ k | m | g ]" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.POSSIBLE_VALUES_HEAP_DOC_BYTES),
                    "Format: <integer> [ k | m | g | % ]" },

            {
                    Integer.toString(DynamicVariablesMsgBundle.STREAMING_ALIAS_ADDED),
                    "For package {0}, processed the following streaming aliases: {1}." },

            {
                    Integer.toString(DynamicVariablesMsgBundle.DECRYPTION_ERROR_OCCURRED),
                    "Decryption error occurred for field {0} of alias {1} in package {2}: {3}" },
            { Integer.toString(DynamicVariablesMsgBundle.PASSWORD_MANAGER_NULL),
                    "Failed to initialize Password Manager for {0}. Verify your configuration to continue." },

    };
}
