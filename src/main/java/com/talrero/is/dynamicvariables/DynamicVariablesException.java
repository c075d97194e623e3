/*
 * Exception type holding either a wrapped cause or a message string, each passed directly to
 * LocalizedException.
 */
package com.talrero.is.dynamicvariables;

import com.wm.util.LocalizedException;

public class DynamicVariablesException extends LocalizedException
{
	private static final long serialVersionUID	= 1L;

	public DynamicVariablesException(Throwable t)
	{
		super(t);
	}

	public DynamicVariablesException(String msg)
	{
		super(msg);
	}

}
