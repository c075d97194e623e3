package com.wm.util;

import java.util.ListResourceBundle;

/**
 * A list bundle of coded messages that knows its product group, component and facility, from
 * which message ids such as ISC.0077.9031 are built.
 */
public abstract class B2BListResourceBundle extends ListResourceBundle {

	/**
	 * The product group, "IS" unless a bundle says otherwise.
	 */
	public String getProdGroup() {
		return "IS";
	}

	/**
	 * The component within the group, "C" unless a bundle says otherwise.
	 */
	public String getProdComponent() {
		return "C";
	}

	/**
	 * The facility (major) number of the bundle's messages.
	 */
	public abstract int getFacility();
}
