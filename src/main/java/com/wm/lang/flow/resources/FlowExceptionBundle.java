/*
 * Maps numeric flow error codes to message text through a list-based resource bundle. Each public
 * constant is a code from 9001 to 9048, turned into its decimal string. The contents table pairs
 * every one of those strings with a message pattern, whose {n} slots are filled with arguments
 * when the message is built. getContents hands that table to the base bundle, which looks messages
 * up by code string. getFacility reports the fixed value 49 for all of them.
 */
package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

public class FlowExceptionBundle extends B2BListResourceBundle
{
    /**
     * Overrides the base bundle's facility hook with a constant, so every message in this table
     * reports the same facility number whatever the key or locale.
     */
    @Override
    public int getFacility ()
    {
        return 49;
    }



/**
 * Codes are built with String.valueOf, so this key is the string "9001". Bundle lookups must pass
 * that text form, not the int 9001, or they will not match any row.
 */
public static final String NO_ANCESTOR                     = String.valueOf(9001);

public static final String NO_COMPLEX_GET                  = String.valueOf(9002);

public static final String NO_COMPLEX_PUT                  = String.valueOf(9003);

public static final String NO_COMPLEX_DELETE               = String.valueOf(9004);

/**
 * Both validation patterns take two arguments: {0} fills the service slot and {1} the failure
 * detail, so callers pass them in that order.
 */
public static final String FAILED_INPUT_VALIDATION         = String.valueOf(9005);

public static final String FAILED_OUTPUT_VALIDATION        = String.valueOf(9006);

public static final String NO_INPUT_VALIDATOR              = String.valueOf(9007);

public static final String NO_OUTPUT_VALIDATOR             = String.valueOf(9008);

public static final String NO_PROP_SWITCH                  = String.valueOf(9009);

/**
 * This pattern uses its arguments out of reading order, with {2} first and {0} last. Callers must
 * supply them by the index the pattern names: argument 0 is the location, argument 1 the unknown
 * service and argument 2 the calling service.
 */
public static final String BAD_PROP_SERVICE                = String.valueOf(9010);

public static final String NO_PROP_IN_ARRAY                = String.valueOf(9011);

/**
 * INVALID_SWITCH_LABEL  - means cannot have a "switch" defined and also use label conditions.
 */
public static final String INVALID_SWITCH_LABEL            = String.valueOf(9012);

public static final String TIMEOUT                         = String.valueOf(9013);

public static final String BAD_SCOPE                       = String.valueOf(9014);

/**
 * BAD_LABEL - the label of a FlowExit is not found.
 */
public static final String BAD_LABEL                       = String.valueOf(9015);

public static final String BAD_SCOPE_PATH                  = String.valueOf(9016);

public static final String ILLEGAL_PATH                    = String.valueOf(9017);

public static final String CANT_COPY_PATH                  = String.valueOf(9018);

public static final String BAD_COPY                        = String.valueOf(9019);

public static final String NULL_FLOWMAP                    = String.valueOf(9020);

public static final String PATH_USED                       = String.valueOf(9021);

public static final String DATA_TYPE_NOT_MATCH             = String.valueOf(9022);

public static final String UNLABELED                       = String.valueOf(9023);

public static final String CANNOT_COPY                     = String.valueOf(9024);

public static final String INVALID_SOURCE_PATH             = String.valueOf(9025);

public static final String INVALID_TARGET_PATH             = String.valueOf(9026);

public static final String TRANSFORMER_LOOP_ERR            = String.valueOf(9027);

public static final String INVOKE_FOR                      = String.valueOf(9028);

public static final String TRANSFORMER                     = String.valueOf(9029);

public static final String REQUEST_TO_TERMINATE            = String.valueOf(9030);

public static final String GLOBAL_VARIABLE_DOES_NOT_EXIST  = String.valueOf(9031);

public static final String CANNOT_CREATE_FOREACH           = String.valueOf(9032);

public static final String INVALID_FOR_EACH_COPY_PATH      = String.valueOf(9033);

public static final String INVALID_CARDINALITY             = String.valueOf(9034);

public static final String INVALID_COPY_MODE               = String.valueOf(9035);

/**
 * INVALID_EXIT  - invalid exit from try, catch, or finally.
 */
public static final String INVALID_EXIT                    = String.valueOf(9036);

public static final String FAILURE_NOT_FOUND_OR_INVALID    = String.valueOf(9037);

public static final String FAILURE_INSTANCE_NOT_EXCEPTION  = String.valueOf(9038);

public static final String FAILURE_INVALID_BRANCH_CHILD    = String.valueOf(9039);

public static final String INVALID_EXIT_ITREATION          = String.valueOf(9040);

/**
 * Of the codes 9041 to 9048, only 9043 and 9047 take an argument, the offending child or node as
 * {0}; the rest carry fixed text, and any arguments passed to them are not shown.
 */
public static final String CONTINUE_WITHOUT_DO_OR_WHILE    = String.valueOf(9041);

public static final String BREAK_WITHOUT_DO_OR_WHILE    = String.valueOf(9042);


public static final String FAILURE_INVALID_SWITCH_CHILD  = String.valueOf(9043);

public static final String FAILURE_INVALID_SWITCH_KEY  = String.valueOf(9044);

public static final String FAILURE_MULTIPLE_DEFAULT_CASES  = String.valueOf(9045);

public static final String DO_WITHOUT_UNTIL  = String.valueOf(9046);

public static final String FAILURE_INVALID_IF_ELSEIF_ELSE_NODE  = String.valueOf(9047);

/**
 * A code added after this one needs a number not already used above and its own row in contents.
 * ListResourceBundle throws MissingResourceException when asked for a key that has no row.
 */
public static final String FAILURE_INVALID_CASE_WITHOUT_SWITCH  = String.valueOf(9048);


/**
 * Rows are key and pattern pairs, and every constant declared above has exactly one row.
 * ListResourceBundle finds rows by key, so their order here, which does not follow the code
 * numbers, has no effect on lookup. When a pattern is formatted with java.text.MessageFormat, a
 * doubled single quote prints as one quote, so ''{0}'' with the argument abc prints 'abc'.
 */
static final Object contents[][] =
    {
            { FAILED_INPUT_VALIDATION, "Input validation for service ''{0}'' failed: ''{1}''" },
            { FAILED_OUTPUT_VALIDATION, "Output validation for service ''{0}'' failed: ''{1}''" },
            { NO_INPUT_VALIDATOR, "Failure creating input validator for ''{0}''" },
            { NO_OUTPUT_VALIDATOR, "Failure creating output validator for ''{0}''" },
            { NO_ANCESTOR, "FlowExit ''{0}'' -- no valid ancestor to exit from $loop" },
            { NO_COMPLEX_GET, "get: complex path is not supported" },
            { NO_COMPLEX_PUT, "put: complex path is not supported" },
            { NO_COMPLEX_DELETE, "delete: complex path is not supported" },
            { NO_PROP_SWITCH, "Missing required property 'switch' at ''{0}''" },
            { BAD_PROP_SERVICE, "Service ''{2}'' invoking unknown service ''{1}'' at ''{0}''. The service may have been renamed, moved or disabled." },
            { NO_PROP_IN_ARRAY, "Missing required property 'in-array' at ''{0}''" },
            { INVALID_SWITCH_LABEL, "Cannot define 'switch' and use label conditions at ''{0}''" },
            { TIMEOUT, "Timeout at ''{0}''" },
            { BAD_SCOPE, "Scope ''{0}'' not found or invalid " },
            { BAD_LABEL, "FlowExit ''{0}'' - label not found: ''{1}''" },
            { BAD_SCOPE_PATH, "Invalid scope path" },
            { ILLEGAL_PATH, "(1) Illegal path from: ''{0}''" },
            { CANT_COPY_PATH, "The path has been used: {0}" },
            { BAD_COPY, "More than one copy into the path with different common parent(s)." },
            { NULL_FLOWMAP, "FlowMap is null" },
            { PATH_USED, "The path is used." },
            { DATA_TYPE_NOT_MATCH, "Data type does not match the path." },
            { UNLABELED, "unlabeled" },
            { CANNOT_COPY, "Cannot make the copy from: {0} to: {1}" },
            { INVALID_SOURCE_PATH, "Invalid source path." },
            { INVALID_TARGET_PATH, "Invalid target path." },
            { TRANSFORMER_LOOP_ERR, "Error at {0} - Transformers cannot loop over list elements" },
            { INVOKE_FOR, "Invoke for {0}" },
            { TRANSFORMER, "Transformer {0}" },
            { REQUEST_TO_TERMINATE, "User {0} issued request to terminate the flow." },
            { GLOBAL_VARIABLE_DOES_NOT_EXIST, "Global Variable {0} does not exist." },
            { CANNOT_CREATE_FOREACH, "Cannot make the For Each from: {0} to: {1}" },
            { INVALID_FOR_EACH_COPY_PATH, "Invalid Copy inside For Each." },
            { INVALID_CARDINALITY, "Invalid range ''{0}'' specified for cardinality." },
            { INVALID_COPY_MODE, "Invalid Copy Mode ''{0}''." },
        { INVALID_EXIT, "FlowExit ''{0}'' -- invalid exit from try, catch, or finally" },
        { FAILURE_NOT_FOUND_OR_INVALID, "FlowExit ''{0}'' -- class for specified failure not found or invalid" },
        { FAILURE_INSTANCE_NOT_EXCEPTION, "FlowExit ''{0}'' -- failure instance object is not an Exception"},
        { FAILURE_INVALID_BRANCH_CHILD, "Invalid child of FlowBranch ''{0}''"},
        { INVALID_EXIT_ITREATION, "FlowExit ''{0}'' -- invalid exit from iteration" },
        { CONTINUE_WITHOUT_DO_OR_WHILE, "Invalid placement of CONTINUE step detected." },
        { BREAK_WITHOUT_DO_OR_WHILE, "Invalid placement of BREAK step detected." },
        { FAILURE_INVALID_SWITCH_CHILD, "Invalid child ''{0}'' found for SWITCH statement. Only CASE is allowed."},
        { FAILURE_INVALID_SWITCH_KEY, "Invalid SWITCH statement: switch key not found."},
        { FAILURE_MULTIPLE_DEFAULT_CASES, "Invalid SWITCH statement: multiple default CASEs found."},
        { DO_WITHOUT_UNTIL, "Invalid DO/UNTIL syntax detected. No UNTIL found."},
        { FAILURE_INVALID_IF_ELSEIF_ELSE_NODE,
            "Invalid node ''{0}'' found for IF/ELSEIF/ELSE statement. Only IF, ELSEIF, and ELSE are allowed."},
        { FAILURE_INVALID_CASE_WITHOUT_SWITCH, "Invalid CASE step: must have SWITCH as parent."}
    };

    @Override
	public Object[][] getContents()
    {
        // Returns the shared static array itself rather than a copy, so any change made to its
        // rows through this reference is seen by every later caller of getContents.
        return contents;
    }

}
