/*
 * Supplies the English message texts for utility error codes between 9001 and 9031, keyed by the
 * decimal code as a string, together with a fixed facility number of 77. Each constant is the key
 * a caller uses. The contents table pairs every such key with its text, which may hold numbered
 * placeholders like {0} to be filled from arguments in order.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

public class UtilExceptionBundle extends B2BListResourceBundle {
    /**
     * String.valueOf turns each number into its key text, so BYTEOUTPUTBUFFER_IO is the string
     * "9001", and a message is found by that string.
     */
    public static final String BYTEOUTPUTBUFFER_IO = String.valueOf(9001);
    public static final String FASHHASH_NOSUCHELEMENT = String.valueOf(9002);
    public static final String STRINGSET_NOSUCHELMENT = String.valueOf(9005);
    public static final String UNKNOWN_ENCODING = String.valueOf(9006);
    public static final String INVALID_ENCODING = String.valueOf(9007);

    public static final String INVALID_JOIN_TYPE = String.valueOf(9008);
    public static final String INVALID_LOCALNAME0 = String.valueOf(9009);
    public static final String INVALID_LOCALNAME1 = String.valueOf(9010);
    public static final String EMPTY_NAMESPACE_NAME = String.valueOf(9011);
    public static final String INVALID_LOCALNAME2 = String.valueOf(9012);
    public static final String PREFIX_WO_NAMESPACE = String.valueOf(9013);
    public static final String INVALID_NC_NAME = String.valueOf(9014);

    public static final String RESV_DATAINUSE_GT_DATARESERVED = String.valueOf(9015);
    
    public static final String INVALID_PRIVATE_KEY = String.valueOf(9016);
	/**
	 * Codes are grouped by topic rather than by number: 9023 and 9024 sit with the key and
	 * certificate codes, while 9019 to 9022 follow below.
	 */
	public static final String IO_EXCEPTION_WHILE_READING_KEY_FILE = String.valueOf(9017);
	public static final String INVALID_CERTIFICATE = String.valueOf(9018);
	/**
	 * INVALID_XML_PROVIDED uses four placeholders, {0} to {3}, and
	 * INVALID_REFERENCE_PARAMETER_PROVIDED uses three, so callers must supply that many arguments.
	 */
	public static final String INVALID_XML_PROVIDED = String.valueOf(9023);
	public static final String INVALID_REFERENCE_PARAMETER_PROVIDED = String.valueOf(9024);

    public static final String LVLCHNG_COMP_CODE_NULL = String.valueOf(9019);
    public static final String LVLCHNG_COMP_CODE_INVALID = String.valueOf(9020);
    public static final String LVLCHNG_LISTENER_NULL = String.valueOf(9021);
    public static final String DUPLICATE_READ_NOT_ALLOWED = String.valueOf(9022);
    
    public static final String SERVER_NEEDS_RESTART = String.valueOf(9025);
    public static final String RESTART_SERVER_LINK = String.valueOf(9026);

    public static final String METERING_LOG_STATUS_FAILURE  = String.valueOf(9027);
    /**
     * ZIP_SLIPSAFE_FAILURE (9028) takes one argument, the file name. MAX_ZIP_FILESIZE_FAILURE
     * (9029) takes two, the uncompressed size and the limit, both in bytes.
     */
    public static final String ZIP_SLIPSAFE_FAILURE  = String.valueOf(9028); 
    public static final String MAX_ZIP_FILESIZE_FAILURE  = String.valueOf(9029); 
    public static final String METERING_NOT_ENABLED  = String.valueOf(9030); 
    
    public static final String FAILED_TO_LIST_DIR_CONTENT = String.valueOf(9031);

    /**
     * Returns the same 77 that DataUtils passes as the second argument to JournalLogger.log along
     * with its message numbers.
     */
    public int getFacility() {
        return 77;
    }


    /**
     * Returns the shared static table itself, so any change a caller makes to the returned rows
     * alters the messages for every later lookup.
     */
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a key and its text, and all 29 key constants above appear exactly once. A new
     * code needs both a constant and a row here, and its placeholders must match the arguments
     * callers pass. For example, 2048 and 1024 given to MAX_ZIP_FILESIZE_FAILURE read "content
     * 2048 bytes exceeds maximum allowed size 1024 bytes."
     */
    static final Object[][] contents = {
            {BYTEOUTPUTBUFFER_IO, "Stream is already closed"},
            {FASHHASH_NOSUCHELEMENT, "FastHashEnumerator"},
            {STRINGSET_NOSUCHELMENT, "StringSetEnumerator"},
            {UNKNOWN_ENCODING, "Could not determine encoding of file {0}"},
            {INVALID_ENCODING, "Invalid encoding, {0}, specified for file {1}"},
            {INVALID_JOIN_TYPE, "Invalid Join type"},
            {INVALID_LOCALNAME0, "Local name cannot be null"},
            {INVALID_LOCALNAME1, "Local name cannot be an empty string."},
            {EMPTY_NAMESPACE_NAME, "Namespace name cannot be an empty string."},
            {INVALID_LOCALNAME2, "Invalid value {0} specified for local name."},
            {PREFIX_WO_NAMESPACE, "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name contains a prefix but an XML Namespace property is not assigned to the field"},
            {INVALID_NC_NAME, "Document to XSD error: Field {0} cannot be represented in XML Schema. The field name does not conform to the XML NCName definition"},

            {RESV_DATAINUSE_GT_DATARESERVED, "The amount of data needed is greater than the amount of data reserved."},
            
            {INVALID_PRIVATE_KEY, "Provided private key {0} is invalid."},
            {IO_EXCEPTION_WHILE_READING_KEY_FILE, "Unable to read the key/certificate file(s) {0}."},
            {INVALID_CERTIFICATE, "Provided certificate(s) {0} is/are invalid."},

            {LVLCHNG_COMP_CODE_NULL, "Parameter \"componentCode\" is required and it cannot be null."},
            {LVLCHNG_COMP_CODE_INVALID, "Supplied \"componentCode\" is not valid."},
            {LVLCHNG_LISTENER_NULL, "Parameter \"listener\" is required and it cannot be null."},
            {DUPLICATE_READ_NOT_ALLOWED, "XOPObject content cannot be read more than once."},
            {INVALID_XML_PROVIDED, "Error while parsing the \"{0} {1}\" XML string. Parser error: {2}; XML: {3}"},
            {INVALID_REFERENCE_PARAMETER_PROVIDED, "Error while parsing the \"{0} {1}\" XML string. The XML that you specify should be namespace qualified. XML: {2}"},

            {SERVER_NEEDS_RESTART, "Server needs restart as configuration has changed."},
            {RESTART_SERVER_LINK, "Restart Server"},

            {METERING_LOG_STATUS_FAILURE, "The metering agent status check for {0} failed. "},

            {MAX_ZIP_FILESIZE_FAILURE, "The uncompressed zip file content {0} bytes exceeds maximum allowed size {1} bytes."},
            {ZIP_SLIPSAFE_FAILURE, "File {0} is outside the extraction of target directory."},

            {METERING_NOT_ENABLED, "Metering is not enabled."},
            {FAILED_TO_LIST_DIR_CONTENT, "Failed to list contents of directory {0}"}
    };
}
