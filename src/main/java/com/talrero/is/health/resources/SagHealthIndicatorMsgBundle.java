/*
 * Message templates for health indicator logging, served as a list resource bundle. Each key is
 * "67." followed by one of the int codes declared here. SagHealthIndicatorHelper.getMessage loads
 * this bundle by class name and passes 67 and a code to its formatter, so each code's value must
 * equal the suffix of its entry's key. The {n} placeholders in each template are filled from the
 * params array by position.
 */
package com.talrero.is.health.resources;

import java.util.ListResourceBundle;

/**
 * Message bundle for health indicators
 *
 */
public class SagHealthIndicatorMsgBundle extends ListResourceBundle {

	/**
	 * Codes 1 to 17 each have a row 67.1 through 67.17 in contents; a new code needs a matching
	 * row, or no template exists for its key.
	 */
	static final public int HEALTH_INDICATOR_CLASS_NOT_FOUND = 1;
	static final public int HEALTH_INDICATOR_CLASS_INSTANCE_FAILED = 2;
	static final public int HEALTH_INDICATOR_CLASS_ACCESS_FAILED = 3;
	static final public int HEALTH_INDICATOR_CONFIG_SAVE_FAILED = 4;
	static final public int HEALTH_INDICATOR_CONFIG_LOAD_FAILED = 5;
	static final public int HEALTH_INDICATOR_JSON_PARSER_FAILED = 6;
	static final public int HEALTH_INDICATOR_FAILED = 7;
	static final public int HEALTH_INDICATOR_IS_NULL = 8;
	static final public int HEALTH_FEATURE_UNAVAILABLE = 9;
	static final public int HEALTH_INDICATOR_NAME_MISSING = 10;
	static final public int HEALTH_INDICATOR_PROPERTY_NAME_MISSING = 11;
	static final public int HEALTH_INDICATOR_ACTION_MISSING = 12;
	static final public int HEALTH_INDICATOR_NOT_FOUND = 13;
	static final public int HEALTH_INDICATOR_ENABLED = 14;
	static final public int HEALTH_INDICATOR_DISABLED = 15;
	static final public int HEALTH_INDICATOR_PROPERTIES_UPDATED = 16;
	/**
	 * The template for this code takes the indicator name as {0}, the property as {1} and the
	 * rejected value as {2}.
	 */
	static final public int HEALTH_INDICATOR_PROPERTIES_VALUE_INVALID = 17;

	/**
	 * Key 67.9999 holds only {0}, so the first parameter becomes the whole message.
	 */
	static final public int DEBUG_MSG = 9999;

	/**
	 * These codes sit outside the 1 to 17 range, and their rows are keyed as "67." plus the
	 * constant, for example 67.101, so changing a value moves its key with it.
	 */
	static final public int MEMORY_HEALTH_CHECK = 101;
	static final public int SERVICE_THREAD_HEALTH_INDICATOR = 102;

	// This is the information that will be returned.
	static final Object[][] contents = { { "67.1", "Health Indicator class {0} not found, {1}." },
			{ "67.2", "Health Indicator class {0} could not be instantiated. {1}." },
			{ "67.3", "Health Indicator class {0} illegal access exception, {1}." },
			{ "67.4", "Health Indicator save config file failed with exception, {0}." },
			{ "67.5", "Health Indicator load config file failed with exception, {0}." },
			{ "67.6", "Health Indicator JSON parser failed with exception, {0}." },
			{ "67.7", "Health Indicator failed with exception, {0}." },
			{ "67.8", "Health Indicator is NULL." },
			{ "67.9",
					"The health check feature is not available. Encountered an exception while initializing health checking: {0}. See the error log for the full stack trace." },
			{ "67.10", "Health Indicator name must be specified." },
			{ "67.11", "Health Indicator property name must be specified." },
			{ "67.12", "Health Indicator enable/disable action must be specified." },
			{ "67.13", "Health Indicator {0} not found." }, { "67.14", "Health Indicator {0} enabled." },
			{ "67.15", "Health Indicator {0} disabled." },
			{ "67.16", "Properties for Health Indicator {0} updated." },
			{ "67.17", "Property {1} value of {2} invalid for Health Indicator {0}." },

			{ "67." + DEBUG_MSG, "{0}" },
			{ "67." + MEMORY_HEALTH_CHECK,
					"MemoryHealthIndicator Status: {0}, Free Memory: {1}, Max Memory: {2}, Total Memory: {3}, Threshold Memory: {4}, Limit Memory: {5}" },
			{ "67." + SERVICE_THREAD_HEALTH_INDICATOR,
					"ServiceThreadHealthIndicator status: {0}, Max Threads: {1}, Used Threads: {2}, Threshold Threads: {3}, Available Threads: {4}" } };

	/**
	 * Returns the static contents table from which ListResourceBundle builds its key lookup.
	 */
	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
