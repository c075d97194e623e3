package com.talrero.is.dynamicvariables.providers;

import com.talrero.is.dynamicvariables.DynamicVariablesLogger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Provider to substitute $secret{} dynamic variables
 * 
 */
public class SecretDynamicVariablesProvider extends AbstractDynamicVariablesProvider {


	/**
	 * Secret variable prefix
	 */
	public final static String SECRET_VARIABLE_PREFIX = "$secret{"; //$NON-NLS-1$
	
	/**
	 * Default constructor, nothing to do
	 */
	public SecretDynamicVariablesProvider() {
	}


	@Override 
	public String getDynamicVariablePrefix() {
		return SECRET_VARIABLE_PREFIX;
	}
	
	/**
	 * retrieves the secret value from the file named after the variable in the secrets directory. <br/>
	 * 
	 * @param variable
	 * @return the file content, or null if it could not be read
	 */
	@Override
	public String getDynamicVariableValue(String variable) {
		String returnValue = null;
		String path = null;
		try {
			// SECRET_PATH overrides the fixed default directory. The variable name becomes the
			// file name.
			String secretPath = System.getenv("SECRET_PATH"); //$NON-NLS-1$
			if (secretPath != null)
			{
				path = secretPath + "/" + variable; //$NON-NLS-1$
			}	
			else			
			{
				path = "/etc/secrets/" + variable; //$NON-NLS-1$
			}
			// The whole file is read with the platform default charset and is not trimmed, so a
			// trailing newline becomes part of the value.
			returnValue = new String(Files.readAllBytes(Paths.get(path)));
		}
		catch (SecurityException | IOException ex)
		{
			// A read failure is logged at info level. Null is then recorded and returned, so any
			// default applies.
			DynamicVariablesLogger.logInfo(39, ex.getMessage()); //$NON-NLS-1$
		}
		addDynamicVariable(variable, returnValue);
		return returnValue;
	}


}
