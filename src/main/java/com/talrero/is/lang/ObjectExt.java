package com.talrero.is.lang;

import java.util.Collection;
import java.util.Map;

/**
 * Static object helpers.
 */
public class ObjectExt {

	private ObjectExt() {
	}

	/**
	 * The object's text, "null" for null. Collections, maps and arrays are not walked: they give
	 * their class name and identity hash, so nested containers cannot recurse.
	 */
	public static String toString(Object o) {
		if (o == null) {
			return "null";
		}
		if (o instanceof Collection || o instanceof Map || o.getClass().isArray()) {
			return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o));
		}
		return o.toString();
	}
}
