package com.wm.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the server, keyed "facility.code" (for example "109.9998"), as the journal looks
 * them up.
 */
public class B2BServMsgBundle extends ListResourceBundle {

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
		{"109.9998", "{0}"},
	};
}
