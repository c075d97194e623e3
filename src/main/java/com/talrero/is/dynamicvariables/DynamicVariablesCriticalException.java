/*
 * Exception type that carries only a message string, passed straight to the LocalizedException
 * constructor.
 */
package com.talrero.is.dynamicvariables;

import com.wm.util.LocalizedException;

public class DynamicVariablesCriticalException extends LocalizedException
{
	private static final long serialVersionUID	= 1L;

	public DynamicVariablesCriticalException(String msg)
	{
		super(msg);
	}
}
