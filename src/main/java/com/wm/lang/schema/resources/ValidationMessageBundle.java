/*
 * Maps the message keys of document validation to their texts, with {0} and {1} filled from the
 * arguments a validator passes. The keys are the strings 1 to 25; each constant names one, and the
 * table pairs it with its text. RecordValidator passes keys 1 to 6 and gives arguments only to key
 * 4: the expected class, then the class found.
 */
package com.wm.lang.schema.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of document validation (facility 82). {0} and {1} are the arguments the validators
 * pass: the limit or expected kind first, then the value found.
 */
public class ValidationMessageBundle extends B2BListResourceBundle {

	/**
	 * Keys 1 to 6 are about the shape of a value: presence, null, string, Java type, dimensions
	 * and document.
	 */
	public static final String MESSAGE_TAG_IS_ABSENT = "1";
	public static final String MESSAGE_VALUE_IS_NULL = "2";
	public static final String MESSAGE_STRING_EXPECTED = "3";
	public static final String MESSAGE_WRAPPER_TYPE_EXPECTED = "4";
	public static final String MESSAGE_ARRAY_EXPECTED = "5";
	public static final String MESSAGE_VALUES_EXPECTED = "6";
	/**
	 * Key 7 fills {0} with the expected type and {1} with the one found, as key 4 does.
	 */
	public static final String MESSAGE_TYPE_MISMATCH_GEN = "7";
	/**
	 * The length, pattern, multipleOf and range keys put the limit in {0} and the value in {1};
	 * key 8 with 5 and 3 reads "shorter than the minimum length 5: its length is 3".
	 */
	public static final String MESSAGE_MINLENGTH = "8";
	public static final String MESSAGE_MAXLENGTH = "9";
	public static final String MESSAGE_PATTERN = "10";
	/**
	 * The enum key is the other way round: {0} is the value and {1} the allowed values.
	 */
	public static final String MESSAGE_ENUM = "11";
	public static final String MESSAGE_MULTIPLE_OF = "12";
	/**
	 * The exclude texts also cover a value equal to the bound, as their "not less" and "not
	 * greater" wording says.
	 */
	public static final String MESSAGE_MAXIMUM_INCLUDE = "13";
	public static final String MESSAGE_MAXIMUM_EXCLUDE = "14";
	public static final String MESSAGE_MINIMUM_INCLUDE = "15";
	public static final String MESSAGE_MINIMUM_EXCLUDE = "16";
	public static final String MESSAGE_ARRAY_MINIMUM_ITEMS = "17";
	public static final String MESSAGE_ARRAY_MAXIMUM_ITEMS = "18";
	public static final String MESSAGE_ARRAY_UNIQUE_ITEMS = "19";
	public static final String MESSAGE_ADDITIONAL_PROPERTIES_FALSE = "20";
	/**
	 * The additional-field keys put the count in {0} and the limit in {1}, the reverse of the list
	 * size keys.
	 */
	public static final String MESSAGE_ADDITIONAL_PROPERTIES_MINIMUM = "21";
	public static final String MESSAGE_ADDITIONAL_PROPERTIES_MAXIMUM = "22";
	/**
	 * Keys 19, 20, 23, 24 and 25 take no arguments.
	 */
	public static final String MESSAGE_ONE_OF = "23";
	public static final String MESSAGE_ANY_OF = "24";
	public static final String MESSAGE_NOT = "25";

	public int getFacility() {
		return 82;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
			{MESSAGE_TAG_IS_ABSENT, "Required field is missing."},
			{MESSAGE_VALUE_IS_NULL, "Value is null, and the field is not nillable."},
			{MESSAGE_STRING_EXPECTED, "A string with the dimensions of the field is expected."},
			{MESSAGE_WRAPPER_TYPE_EXPECTED, "A value of type {0} is expected, found {1}."},
			{MESSAGE_ARRAY_EXPECTED, "The value does not have the dimensions of the field."},
			{MESSAGE_VALUES_EXPECTED, "A document with the dimensions of the field is expected."},
			{MESSAGE_TYPE_MISMATCH_GEN, "Type mismatch: {0} is expected, found {1}."},
			{MESSAGE_MINLENGTH, "The value is shorter than the minimum length {0}: its length is {1}."},
			{MESSAGE_MAXLENGTH, "The value is longer than the maximum length {0}: its length is {1}."},
			{MESSAGE_PATTERN, "The value {1} does not match the pattern {0}."},
			{MESSAGE_ENUM, "The value {0} is not one of {1}."},
			{MESSAGE_MULTIPLE_OF, "The value {1} is not a multiple of {0}."},
			{MESSAGE_MAXIMUM_INCLUDE, "The value {1} is greater than the maximum {0}."},
			{MESSAGE_MAXIMUM_EXCLUDE, "The value {1} is not less than the exclusive maximum {0}."},
			{MESSAGE_MINIMUM_INCLUDE, "The value {1} is less than the minimum {0}."},
			{MESSAGE_MINIMUM_EXCLUDE, "The value {1} is not greater than the exclusive minimum {0}."},
			{MESSAGE_ARRAY_MINIMUM_ITEMS, "The list has fewer than {0} items: it has {1}."},
			{MESSAGE_ARRAY_MAXIMUM_ITEMS, "The list has more than {0} items: it has {1}."},
			{MESSAGE_ARRAY_UNIQUE_ITEMS, "The items of the list are not unique."},
			{MESSAGE_ADDITIONAL_PROPERTIES_FALSE, "The document has a field that its type does not define."},
			{MESSAGE_ADDITIONAL_PROPERTIES_MINIMUM, "The document has {0} additional fields, fewer than the minimum {1}."},
			{MESSAGE_ADDITIONAL_PROPERTIES_MAXIMUM, "The document has {0} additional fields, more than the maximum {1}."},
			{MESSAGE_ONE_OF, "The value must match exactly one of its schemas."},
			{MESSAGE_ANY_OF, "The value matches none of its schemas."},
			{MESSAGE_NOT, "The value matches the schema it must not match."}
	};
}
