/*
 * Exception type built from either a wrapped cause or a message, each handed directly to
 * LocalizedException.
 */
package com.talrero.is.dynamicvariables;

import com.wm.util.LocalizedException;

public class DynamicVariablesEncryptionException extends LocalizedException
{
	private static final long	serialVersionUID	= 1L;

	public DynamicVariablesEncryptionException(Throwable t)
	{
		super(t);
	}

	public DynamicVariablesEncryptionException(String msg)
	{
		super(msg);
	}
}
