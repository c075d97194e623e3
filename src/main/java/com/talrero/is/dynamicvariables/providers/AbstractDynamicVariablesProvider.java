/*
 * Replaces prefixed tokens in a string using a prefix and lookup supplied by subclasses, and keeps
 * a map of looked-up names and values for getDynamicVariables. Each pass handles the first token
 * still present.
 */
package com.talrero.is.dynamicvariables.providers;

import com.talrero.is.dynamicvariables.IDynamicVariablesProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Base abstract class for providers.
 * 
 */
public abstract class AbstractDynamicVariablesProvider implements IDynamicVariablesProvider {

	/**
	 * Map to keep track of dynamic variables used by provider
	 */
	protected Map<String, String> dynamicVariables = new HashMap<String, String>();
	
	/**
	 * The default constructor
	 */
	public AbstractDynamicVariablesProvider() {
	}

	@Override
	public Map<String, String> getDynamicVariables() {
		// Returns the map itself, not a copy, so callers see later lookups too.
		return dynamicVariables;
	}
	
	/**
	 * Adds a dynamic variables to the map
	 */
	protected void addDynamicVariable(String key, String value) {
		dynamicVariables.put(key, value);
	}

	
	@Override
	public String replaceDynamicVariable(final String content) {
		String returnValue = content, defaultValue;
		final String variablePrefix = getDynamicVariablePrefix();
		boolean stillFound = content.contains(variablePrefix);
		
		while (stillFound) {
			int startIndex = returnValue.indexOf(variablePrefix);	
			// The closing-brace search starts one character past the prefix end; with no brace the
			// token runs to the end of the string.
			int endOfVariableIndex = returnValue.indexOf("}", startIndex + variablePrefix.length() + 1); //$NON-NLS-1$
			String variable, valueToReplace;
			
			if (endOfVariableIndex == -1) {
				variable = returnValue.substring(startIndex + variablePrefix.length());
				valueToReplace = variablePrefix + variable;
			} else {
				variable = returnValue.substring(startIndex + variablePrefix.length(), endOfVariableIndex);
				valueToReplace = variablePrefix + variable + "}";
			}
			
			// Splits at the first colon: "$env{HOST:localhost}" gives variable HOST and default
			// "localhost".
			if (variable.indexOf(':') > -1) { // variable has default value
				defaultValue = variable.substring(variable.indexOf(':') + 1);
				variable = variable.substring(0, variable.indexOf(':'));
			} else {
				defaultValue = null;
			}

			String replaceValue = getDynamicVariableValue(variable);
			
			if (replaceValue != null) {
				// String.replace swaps every occurrence of the same token at once.
				returnValue = returnValue.replace(valueToReplace, replaceValue);
				stillFound = returnValue.contains(variablePrefix);
			} else if (defaultValue != null) {
				returnValue = returnValue.replace(valueToReplace, defaultValue);
				stillFound = returnValue.contains(variablePrefix);
			} else {
				// With neither value nor default the loop stops, leaving this and any later tokens
				// unreplaced.
				stillFound = false;
			}
		}
		return returnValue;
	}
}
