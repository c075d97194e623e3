package com.talrero.is.dynamicvariables.providers;

/**
 * Provider to substitute $env{} dynamic variables
 * 
 */
public class ENVDynamicVariablesProvider extends AbstractDynamicVariablesProvider {


	/**
	 * ENV variable prefix
	 */
	public final static String ENV_VARIABLE_PREFIX = "$env{"; //$NON-NLS-1$
	
	/**
	 * Default constructor, nothing to do
	 */
	public ENVDynamicVariablesProvider() {
	}


	@Override 
	public String getDynamicVariablePrefix() {
		return ENV_VARIABLE_PREFIX;
	}
	
	/**
	 * retrieves ENV variable value. <br/>
	 * 
	 * @param variable
	 * @return the value, or null if the variable is not set
	 */
	@Override
	public String getDynamicVariableValue(String variable) {
		// System.getenv returns null when the variable is unset; that null is recorded and
		// returned, so any default applies.
		String returnValue = System.getenv(variable);
		addDynamicVariable(variable, returnValue);
		return returnValue;
	}


}
