/*
 * Holds the message keys and English texts for errors and notices that the server reports through
 * this resource bundle. Each public constant is a key made from the string form of a number, and
 * getContents hands the base class the contents table that pairs each key with its text. The
 * product component and the facility are fixed values returned by overrides of
 * B2BListResourceBundle methods. The texts use numbered placeholders such as {0} and {1} at the
 * places where callers supply values.
 */
package com.wm.app.b2b.server.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * This is the resource bundle for localizable messages generated within the
 * B2B Server.
 */
public class ServerExceptionBundle extends B2BListResourceBundle
{
    /**
     * The keys are built with String.valueOf rather than written as literals, so they are not
     * compile-time constants; they are set when the class initializes, in source order. Each key
     * listed here is paired with one row in contents, and the numbers are distinct, so no two rows
     * share a key.
     */
    public static final String	USER_DOES_NOT_EXIST = String.valueOf(9101);
    public static final String	NO_PKGNAME_SPECIFIED = String.valueOf(9102);
    public static final String	NO_PKG_SPECIFIED = String.valueOf(9103);
    public static final String	NO_LISTENER_SPECIFIED = String.valueOf(9104);
    public static final String	NO_LISTENER_FACT_SPECIFIED = String.valueOf(9105);
    /**
     * Its text takes two values: the factory identifier in {0} and the package that already
     * registered it in {1}.
     */
    public static final String	LISTENER_FACT_REGED = String.valueOf(9106);
    public static final String	REG_FACT_WITH_INVALID_KEY = String.valueOf(9107);
    public static final String	REG_LISTENER_WITH_INVALID_KEY = String.valueOf(9108);
    /**
     * {0} is the key already in use; the text asks that the existing listener be unregistered
     * first.
     */
    public static final String  LISTENER_REGED_WITH_KEY = String.valueOf(9109);
    public static final String  FAILED_UPDATE_LISTENER_CONFIG = String.valueOf(9110);
    public static final String  COULD_NOT_UPDATE_CONFIG = String.valueOf(9111);
    public static final String  SVC_UNABLE_BIND_XNLDATA = String.valueOf(9112);
    public static final String  NO_VALID_ACTIVE_PKG = String.valueOf(9113);
    public static final String  PKG_DIR_NOT_EXIST = String.valueOf(9114);
    public static final String  PKG_NOT_EXIST = String.valueOf(9115);
    public static final String	UNABLE_LOCATE_COMPILER = String.valueOf(9116);
    public static final String	UNABLE_SAVE_FILE = String.valueOf(9117);
	public static final String	CANNOT_GET_SESSION = String.valueOf(9118);
    public static final String	SRV_NO_THREAD = String.valueOf(9119);
    /**
     * Its text reports both limits, the requested max in {0} and the min in {1}, for a max of zero
     * or one below the min.
     */
    public static final String	THREADPOOLERR1 = String.valueOf(9120);
	public static final String REPO4_LOCAL_CFG_ERR = String.valueOf(9121);
	/**
	 * Both package-reload texts name the package in {0}. The first lists the missing assets in
	 * {1}; the second names what is already registered in {1} and where in {2}.
	 */
	public static final String PKG_PARTIAL_LOAD_MISSING = String.valueOf(9123);
	public static final String PKG_PARTIAL_LOAD_ALREADY_LOADED = String.valueOf(9124);
	/**
	 * The four primary-port keys each cover one condition that a new primary port must meet
	 * according to its text: WmRoot package, enabled, HTTP or HTTPS, and standard type.
	 */
	public static final String	PRIMARY_LISTENER_PKG_WMROOT = String.valueOf(9125);
	public static final String	PRIMARY_LISTENER_ENABLED = String.valueOf(9126);
	public static final String	PRIMARY_LISTENER_PROTOCOL = String.valueOf(9127);
	public static final String	PRIMARY_LISTENER_TYPE = String.valueOf(9128);
	/**
	 * Its text names the server property watt.server.package.maxSizeMB as the source of the limit.
	 */
	public static final String	PACKAGE_SIZE_LIMIT = String.valueOf(9129);
	public static final String	RUN_GLOBAL_IP_SVC_ERROR = String.valueOf(9130);
	public static final String	RUN_SVC_ERROR = String.valueOf(9131);
	public static final String	SYSTEM_TASK_CREATE_ERROR = String.valueOf(9132);
	/**
	 * These two are success notices rather than errors: {0} is the item and {1} is the package it
	 * was created or updated in.
	 */
	public static final String	REFERENCE_DATA_CREATED = String.valueOf(9133);
	public static final String 	REFERENCE_DATA_UPDATED = String.valueOf(9134);
	public static final String 	INPUT_NULL_EMPTY = String.valueOf(9135);
	public static final String 	INPUT_ALLOWED_VALUES = String.valueOf(9136);
	public static final String  COLUMN_EMPTY_VALUE = String.valueOf(9137);
	public static final String 	MATCH_CRITERIA_ERROR = String.valueOf(9138);
	public static final String 	MATCH_CRITERIA_INVALID_OPERATOR = String.valueOf(9139);
	/**
	 * Date keys: the first puts the bad value in {0} and the underlying error in {1}; the second
	 * puts the value in {0} and the expected format in {1}.
	 */
	public static final String 	MATCH_CRITERIA_DATE_ERROR_1 = String.valueOf(9140);
	public static final String 	MATCH_CRITERIA_DATE_ERROR_2 = String.valueOf(9141);
	/**
	 * The seven numbered reference-data file keys, 9142 to 9148, cover separate file checks such
	 * as access, emptiness, column count, file type and column names; only the first and the sixth
	 * carry a value in {0}.
	 */
	public static final String 	REFERENCE_DATA_FILE_ERROR_1 = String.valueOf(9142);
	public static final String 	REFERENCE_DATA_FILE_ERROR_2 = String.valueOf(9143);
	public static final String 	REFERENCE_DATA_FILE_ERROR_3 = String.valueOf(9144);
	public static final String 	REFERENCE_DATA_FILE_ERROR_4 = String.valueOf(9145);
	public static final String 	REFERENCE_DATA_FILE_ERROR_5 = String.valueOf(9146);
	public static final String 	REFERENCE_DATA_FILE_ERROR_6 = String.valueOf(9147);
	public static final String 	REFERENCE_DATA_FILE_ERROR_7 = String.valueOf(9148);
	public static final String 	REFERENCE_DATA_FILE_SIZE = String.valueOf(9149);
	public static final String 	REFERENCE_DATA_FILE_INVALID_INDEX = String.valueOf(9150);
	/**
	 * The generic key wraps whatever message is passed in {0}, and the bad-request key names in
	 * {0} what was not found.
	 */
	public static final String 	GENERIC_ERROR = String.valueOf(9151);
	public static final String 	BAD_REQ_400 = String.valueOf(9152);
    
    /**
     * Returns a fixed component code to the base class; the bundle holds no per-instance state.
     */
    @Override
    public String getProdComponent(){
        return "S";
    }
    /**
     * Returns a fixed facility number, the same on each call.
     */
    @Override
    public int getFacility(){
        return 14;
    }
    /**
     * Returns the shared static table itself rather than a copy, so each caller sees the same
     * rows.
     */
    @Override
    public Object[][] getContents()
    {
        return contents;
    }
    
    /**
     * Declared after the key constants because static fields initialize in source order; if it
     * were placed above them, each key would still be null when this table is built. Each row
     * pairs a key with its text, and a row's position need not match its key's number.
     */
    static final Object[][] contents =
    {
        {USER_DOES_NOT_EXIST, "User does not exist: {0}"},
        {NO_PKGNAME_SPECIFIED, "No package name specified"},
        {NO_PKG_SPECIFIED, "Package not provided"},
        {NO_LISTENER_SPECIFIED, "A listener must be provided"},
        {NO_LISTENER_FACT_SPECIFIED, "A listener factory must be provided"},
        {LISTENER_FACT_REGED, "A listener factory with {0} is already registered in the {1} package"},
        {REG_FACT_WITH_INVALID_KEY, "Attempted to register a factory with an invalid identifying key"},
        {REG_LISTENER_WITH_INVALID_KEY, "Attempted to register a listener with an invalid identifying key"},
        {LISTENER_REGED_WITH_KEY, "A listener is already registered with the key {0}.  The existing listener must be unregistered first"},
        {FAILED_UPDATE_LISTENER_CONFIG, "Failed to update listener configuration information"},
        {COULD_NOT_UPDATE_CONFIG, "Unregistration failed, could not update the configuration"},
        {SVC_UNABLE_BIND_XNLDATA, "Service {0} unable to bind incoming XML data"},
        {NO_VALID_ACTIVE_PKG, "No Valid Active Packages"},
        {PKG_DIR_NOT_EXIST, "Package directory for {0} does not exist"},
        {PKG_NOT_EXIST, "Package {0} does not exist"},
        {UNABLE_LOCATE_COMPILER, "Unable to locate or start compiler"},
        {UNABLE_SAVE_FILE, "Unable to save file {0} for {1}"},
        {CANNOT_GET_SESSION, "ServerReferenceManager can't get session to access object cache"},
        {SRV_NO_THREAD, "Unable to allocate a new thread in the time specified"},
        {THREADPOOLERR1, "Can not set thread pool max to zero or less than min, max={0}, min={1}"},
        {REPO4_LOCAL_CFG_ERR, "Repository config file repository4.cnf not found."},
        {PKG_PARTIAL_LOAD_MISSING, "{0} package not reloaded; missing the following assets: {1}"},
        {PKG_PARTIAL_LOAD_ALREADY_LOADED, "{0} package not reloaded. {1} already registered in {2}"},
        {PRIMARY_LISTENER_PKG_WMROOT, "Primary port change failed. The primary port must be a port associated with the WmRoot package."},
        {PRIMARY_LISTENER_ENABLED, "Primary port change failed. The primary port must be an enabled port."},
        {PRIMARY_LISTENER_PROTOCOL, "Primary port change failed. The primary port must be an HTTP or HTTPS port."},
    	{PRIMARY_LISTENER_TYPE, "Primary port change failed. The primary port must be a standard port."},
    	{PACKAGE_SIZE_LIMIT, "Package size exceeds limit set by watt.server.package.maxSizeMB"},
    	{RUN_GLOBAL_IP_SVC_ERROR, "Unable to execute the service {0}"},
    	{RUN_SVC_ERROR, "Exception while executing the service {0} : {1}"},
    	{SYSTEM_TASK_CREATE_ERROR, "Unable to create a system task for the service because of an invalid polling interval"},
    	{REFERENCE_DATA_CREATED, "{0} created in the {1} package successfully."},
    	{REFERENCE_DATA_UPDATED, "{0} updated in the {1} package successfully."},
    	{INPUT_NULL_EMPTY, "Invalid input: {0} cannot be null or empty."},
    	{INPUT_ALLOWED_VALUES, "Input error: For {0} allowed values are {1}."},
    	{COLUMN_EMPTY_VALUE, "Invalid input: {columnNames} array has one or more empty values."},
    	{MATCH_CRITERIA_ERROR, "Invalid input: {0} cannot be null or empty for {1}."},
    	{MATCH_CRITERIA_INVALID_OPERATOR, "Invalid input: The {0} operator is not allowed for comparing the {1} values."},
    	{MATCH_CRITERIA_DATE_ERROR_1, "Invalid date format {0}. Error: {1}."},
    	{MATCH_CRITERIA_DATE_ERROR_2, "Invalid date format: Unable to convert  {0} with the {1} date format."},
    	{REFERENCE_DATA_FILE_ERROR_1, "File access failed: {0}."},
    	{REFERENCE_DATA_FILE_ERROR_2, "Invalid input: The reference data file cannot be empty."},
    	{REFERENCE_DATA_FILE_ERROR_3, "Invalid reference data file. The number of columns in the reference data file does not match the number of input column names."},
    	{REFERENCE_DATA_FILE_ERROR_4, " Invalid file type. Provide a text or CSV file with tabular data."},
    	{REFERENCE_DATA_FILE_ERROR_5, "Invalid reference data file uploaded: Empty column description or space in column description."},
    	{REFERENCE_DATA_FILE_ERROR_6, "Column(s) not found: {0} does not correspond to any column in the reference data file."},
    	{REFERENCE_DATA_FILE_ERROR_7, "Invalid reference data file uploaded. Empty data records."},
    	{REFERENCE_DATA_FILE_SIZE, "The reference data file size exceeds the maximum allowed file size."},
    	{REFERENCE_DATA_FILE_INVALID_INDEX, "Invalid input: startIndex cannot be greater than endIndex."},
    	{GENERIC_ERROR, "Error: {0}"},
    	{BAD_REQ_400, "Bad Request: {0} not found"}
     };
}
