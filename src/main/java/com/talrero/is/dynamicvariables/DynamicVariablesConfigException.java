/*
 * Exception type that wraps either an underlying cause or a plain message through the
 * LocalizedException constructors.
 */
package com.talrero.is.dynamicvariables;

import com.wm.util.LocalizedException;

public class DynamicVariablesConfigException extends LocalizedException
{
	private static final long serialVersionUID	= 1L;

	public DynamicVariablesConfigException(Throwable t)
	{
		super(t);
	}

	public DynamicVariablesConfigException(String msg)
	{
		super(msg);
	}
}
