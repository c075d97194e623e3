package com.wm.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * The Java types an object field may be constrained to, by the number an
 * {@link com.wm.lang.ns.NSField} stores (0: any object).
 */
public class JavaWrapperType {

	public static final int JAVA_TYPE_UNKNOWN = 0;
	public static final int JAVA_TYPE_BOOLEAN = 1;
	public static final int JAVA_TYPE_BYTE = 2;
	public static final int JAVA_TYPE_CHARACTER = 3;
	public static final int JAVA_TYPE_DOUBLE = 4;
	public static final int JAVA_TYPE_FLOAT = 5;
	public static final int JAVA_TYPE_INTEGER = 6;
	public static final int JAVA_TYPE_LONG = 7;
	public static final int JAVA_TYPE_SHORT = 8;
	public static final int JAVA_TYPE_DATE = 9;
	public static final int JAVA_TYPE_BYTE_ARRAY = 10;
	public static final int JAVA_TYPE_BIG_DECIMAL = 11;
	public static final int JAVA_TYPE_BIG_INTEGER = 12;

	private static final Class<?>[] CLASSES = { Object.class, Boolean.class, Byte.class, Character.class,
			Double.class, Float.class, Integer.class, Long.class, Short.class, Date.class, byte[].class,
			BigDecimal.class, BigInteger.class };

	/** The class of each type, indexed by its number. */
	public static Class<?>[] getClasses() {
		return CLASSES.clone();
	}
}
