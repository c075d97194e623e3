package com.wm.app.b2b.util.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the client side, keyed by their decimal code.
 */
public class ClientExceptionBundle extends B2BListResourceBundle {

	public static final String RESOURCE_STRING_NOT_FOUND = String.valueOf(9001);

	@Override
	public int getFacility() {
		return 62;
	}

	@Override
	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{RESOURCE_STRING_NOT_FOUND, "Resource string {0} not found"},
	};
}
