/*
 * Supplies the validation message texts for facility 77. Each message id is a number turned into a
 * string, and it is the key of one row in contents. Callers refer to a message through its public
 * constant, never through the literal number.
 */
package com.wm.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Input validation texts for facility 77 (com.wm.util). The codes follow those of
 * UtilExceptionBundle, so the message ids of the two bundles stay distinct.
 */
public class ValidationExceptionBundle extends B2BListResourceBundle {

	/**
	 * The ids run one after another from 9101 to 9128, and String.valueOf gives, for example, the
	 * key "9101". A new message takes the next free number, 9129, and needs a matching row in
	 * contents.
	 */
	public static final String ERROR_CONTAINS_INVALID_CHARS = String.valueOf(9101);
	public static final String ERROR_INVALID_LENGTH = String.valueOf(9102);
	public static final String ERROR_PARAM_NULL = String.valueOf(9103);
	public static final String ERROR_PARAM_EMPTY = String.valueOf(9104);
	public static final String ERROR_NOT_AN_INTEGER = String.valueOf(9105);
	public static final String ERROR_INVALID_PARAM_TYPE = String.valueOf(9106);
	public static final String ERROR_NOT_IN_RANGE = String.valueOf(9107);
	public static final String ERROR_IDATA_ARRAY = String.valueOf(9108);
	public static final String ERROR_NOT_AN_EMAIL = String.valueOf(9109);
	public static final String ERROR_EMAIL_TOO_LONG = String.valueOf(9110);
	public static final String ERROR_PARAM_INVALID_VALID_VALUE = String.valueOf(9111);
	public static final String ERROR_NOT_A_SHORT = String.valueOf(9112);
	public static final String ERROR_NOT_A_BOOLEAN = String.valueOf(9113);
	public static final String ERROR_NOT_A_DOUBLE = String.valueOf(9114);
	public static final String ERROR_NOT_A_FLOAT = String.valueOf(9115);
	public static final String ERROR_NOT_A_CHAR = String.valueOf(9116);
	public static final String ERROR_NOT_A_LONG = String.valueOf(9117);
	public static final String ERROR_NOT_A_BYTE = String.valueOf(9118);
	public static final String ERROR_NOT_A_POSITIVE_LONG = String.valueOf(9119);
	public static final String ERROR_NOT_A_POSITIVE_INTEGER = String.valueOf(9120);
	public static final String ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER = String.valueOf(9121);
	public static final String ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2 = String.valueOf(9122);
	public static final String ERROR_VAL_LESS_THAN_MIN_LIMIT = String.valueOf(9123);
	public static final String ERROR_VAL_MORE_THAN_MAX_LIMIT = String.valueOf(9124);
	public static final String ERROR_CANNOT_CONTAIN_EOLN = String.valueOf(9125);
	public static final String INVALID_TAG = String.valueOf(9126);
	public static final String INVALID_SINCE = String.valueOf(9127);
	public static final String NOT_A_VALID_URI = String.valueOf(9128);

	/**
	 * Facility number for every message in this bundle. Its ids are only distinct from those of
	 * other facility-77 bundles because the numbers do not overlap.
	 */
	public int getFacility() {
		return 77;
	}

	/**
	 * Returns the shared static table itself. It is fully initialized when the class loads, even
	 * though it is declared below this method.
	 */
	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row pairs an id constant with its text. The numbered placeholders {0}, {1} and {2} are
	 * filled with arguments in that order. For example, ERROR_NOT_IN_RANGE takes the parameter
	 * name, then the lower bound, then the upper bound. 9119 and 9120 share the same text but keep
	 * separate keys. Renumbering a constant changes the key its row is stored under.
	 */
	static final Object[][] contents = {
			{ERROR_CONTAINS_INVALID_CHARS, "Parameter {0} contains one or more invalid characters: {1}"},
			{ERROR_INVALID_LENGTH, "Parameter {0} is longer than the maximum length of {1} characters."},
			{ERROR_PARAM_NULL, "Parameter {0} is required and cannot be null."},
			{ERROR_PARAM_EMPTY, "Parameter {0} cannot be empty."},
			{ERROR_NOT_AN_INTEGER, "Parameter {0} must be an integer."},
			{ERROR_INVALID_PARAM_TYPE, "Parameter {0} must be of type {1}."},
			{ERROR_NOT_IN_RANGE, "Parameter {0} must be between {1} and {2}."},
			{ERROR_IDATA_ARRAY, "Parameter {0} must be a document list."},
			{ERROR_NOT_AN_EMAIL, "Value {0} of parameter {1} is not a valid e-mail address."},
			{ERROR_EMAIL_TOO_LONG, "E-mail address {0} is too long."},
			{ERROR_PARAM_INVALID_VALID_VALUE, "Parameter {0} has the invalid value {1}. Valid values are {2}."},
			{ERROR_NOT_A_SHORT, "Parameter {0} must be a short integer."},
			{ERROR_NOT_A_BOOLEAN, "Parameter {0} must be true or false."},
			{ERROR_NOT_A_DOUBLE, "Parameter {0} must be a double."},
			{ERROR_NOT_A_FLOAT, "Parameter {0} must be a float."},
			{ERROR_NOT_A_CHAR, "Parameter {0} must be a single character."},
			{ERROR_NOT_A_LONG, "Parameter {0} must be a long integer."},
			{ERROR_NOT_A_BYTE, "Parameter {0} must be a byte."},
			{ERROR_NOT_A_POSITIVE_LONG, "Parameter {0} must be a positive {1}."},
			{ERROR_NOT_A_POSITIVE_INTEGER, "Parameter {0} must be a positive {1}."},
			{ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER, "Parameter {0} must be a {1} greater than zero."},
			{ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2, "Parameter {0} must be less than parameter {1}."},
			{ERROR_VAL_LESS_THAN_MIN_LIMIT, "Parameter {0} is less than the minimum value of {1}."},
			{ERROR_VAL_MORE_THAN_MAX_LIMIT, "Parameter {0} is more than the maximum value of {1}."},
			{ERROR_CANNOT_CONTAIN_EOLN, "Parameter {0} cannot contain end-of-line characters."},
			{INVALID_TAG, "Tags cannot contain commas."},
			{INVALID_SINCE, "Invalid version {0} for since."},
			{NOT_A_VALID_URI, "{0} is not a valid URI."}
	};
}
