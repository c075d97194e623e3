package com.talrero.is.dynamicvariables;

import java.util.Map;

/**
 * A provider handles dynamic variable replacement in a string.  A variable
 * consists of ${<alias>:<alias specific tag>:...}. This is an example
 * of an ENV variable. 
 */
public interface IDynamicVariablesProvider {
	
	/**
	 * This is the closing character of a variable written as ${<alias>:<alias specific tag>:...}.
	 * Providers share this single constant to find where a variable ends.
	 */
	public static final String VARIABLE_END_CHAR = "}";
	
	/**
	 * Return the unique prefix for this provider. For example, ENV
	 * @return The prefix.
	 */
	public String getDynamicVariablePrefix();

	/**
	 * Replace a dynamic variable with its value. A string can optional 
	 * contain multiple types of dynamic variables. If there are none
	 * then this returns the string unchanged. Otherwise it returns
	 * the string with the variable replaced the it actual value.
	 * @param value The value that will be replaced if it contains a dynamic variable.
	 * @return Return the actual value.
	 */
	public String replaceDynamicVariable(String value);

	/**
	 * Get a dynamic variable value. The variable must of the form
	 * ${<alias>:<alias specific tag>:...}. If the variable
	 * does not correspond to this alias, its an error. If we don't
	 * understand the tags, its an error. Usually the alias specific value
	 * will be typed. This way, processing can be done correctly without
	 * parsing. It also easier than parsing out dates and other types. 
	 * Remember, this information is needed at detection time so we
	 * can re-deploy correctly.
	 * @param value The value to inspect for dynamic variable.
	 * @return Return the non-templated value.
	 */
	public String getDynamicVariableValue(String value);
	
	/**
	 * Get the dynamic variables managed by this provider.
	 * @return The map of variables. The key is the name of the variable
	 * and the value is the value. 
	 */
	public Map<String, String> getDynamicVariables();
}
