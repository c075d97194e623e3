package com.wm.net.mime.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of the MIME parts, facility 64. Keys are message codes written as decimal
 * strings.
 */
public class MimeExceptionBundle extends B2BListResourceBundle {

	public static final String INVALID_ENCODING = String.valueOf(200);

	public int getFacility() {
		return 64;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{INVALID_ENCODING, "Unknown charset {0}; the content is encoded with the default network encoding"},
	};
}
