package com.wm.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * The Java types an object field may be constrained to, by the number an
 * {@link com.wm.lang.ns.NSField} stores (0: any object).
 */
public class JavaWrapperType {

	private static final Class<?>[] CLASSES = { Object.class, Boolean.class, Byte.class, Character.class,
			Double.class, Float.class, Integer.class, Long.class, Short.class, Date.class, byte[].class,
			BigDecimal.class, BigInteger.class };

	/** The class of each type, indexed by its number. */
	public static Class<?>[] getClasses() {
		return CLASSES.clone();
	}
}
