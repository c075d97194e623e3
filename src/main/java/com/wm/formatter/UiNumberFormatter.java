/*
 * Renders numbers as locale-aware text with no grouping separators. getInstance collapses the
 * numeric type code into one of three categories, and format(Number) picks its path from that
 * category: signed hex for bytes, NumberUtils with a NumberFormat fallback for floating values,
 * and whole-number output for integral types. format(Object) returns Strings unchanged and routes
 * Numbers to format(Number).
 */
package com.wm.formatter;

import com.talrero.g11n.text.NumberUtils;
import com.talrero.g11n.text.gParseException;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public final class UiNumberFormatter extends UiFormatter {
	public static final int BYTE = 1;
	public static final int SHORT = 2;
	public static final int INTEGER = 3;
	public static final int LONG = 4;
	public static final int FLOAT = 5;
	public static final int DOUBLE = 6;
	public static final int BIGINTEGER = 7;
	public static final int BIGDECIMAL = 8;

	public static final int BYTE_TYPE = 1;
	public static final int INTEGER_TYPE = 2;
	public static final int FLOATING_TYPE = 3;

	/**
	 * Only the category is kept; the type code passed to the constructor is not stored.
	 */
	private int metatype; // used to identify format as byte, integer or
							// floating_point
	private Locale locale;

	private UiNumberFormatter(int dType, Locale aLocale, int mType) {
		this.metatype = mType;
		this.locale = aLocale;
	}

	/**
	 * Unknown type codes throw IllegalArgumentException, so every instance has a nonzero category.
	 */
	public static UiFormatter getInstance(int dType, Locale aLocale) {
		// decide which number format to be used will be decided here
		int mType = 0;
		switch (dType) {
		case BYTE:
			mType = BYTE_TYPE;
			break;
		case SHORT:
		case INTEGER:
		case LONG:
		case BIGINTEGER:
			mType = INTEGER_TYPE;
			break;

		case FLOAT:
		case DOUBLE:
		case BIGDECIMAL:
			mType = FLOATING_TYPE;
			break;

		default:
			throw new IllegalArgumentException();
		}
		return new UiNumberFormatter(dType, aLocale, mType);
	}

	@Override
	public String format(Object o) throws ParseException {
		if (o == null)
			throw new ParseException("", 0);
		if (o instanceof String)
			return (String) o;
		if (o instanceof Number)
			return format((Number) o);
		throw new ParseException("", 0);
	}

	/**
	 * Works on the low 8 bits and puts a leading minus on negatives: -10 gives -0x0A, 15 gives
	 * 0x0F, and 255 narrows to byte -1 and gives -0x01.
	 */
	private String specialByteFormat(Number n) {
		StringBuffer hexString = new StringBuffer();
		byte b = n.byteValue();
		boolean sign = false;
		if ((b & 128) == 128) {
			hexString.append(Integer.toHexString(0 - b).toUpperCase());
			sign = true;
		} else {
			hexString.append(Integer.toHexString(b).toUpperCase());
		}
		while (hexString.length() < 2)
			hexString.insert(0, '0');
		hexString.insert(0, "0x");
		if (sign)
			hexString.insert(0, '-');
		return hexString.toString();
	}
	
	/**
	 * @param n the number to format
	 * @return formatted string
	 * @throws java.text.ParseException
	 */
	public String format(Number n) throws ParseException {
		// Unlike format(Object), a null here yields an empty string rather than an exception.
		if (n == null)
			return ("");

		NumberFormat nf = NumberFormat.getNumberInstance(locale);
		nf.setGroupingUsed(false);

		if (this.metatype == BYTE_TYPE)
			return specialByteFormat(n);

		if (this.metatype == FLOATING_TYPE) {
			// use NumberUtils to determine number of decimals
			nf.setMinimumFractionDigits(1);

			// Float and Double try NumberUtils first; a gParseException falls through to the
			// NumberFormat below, which also handles BigDecimal with at least one fraction digit.
			if(n instanceof Float) {
				try{
					return NumberUtils.formatFloat(((Float)n).floatValue(),locale);
				}catch(gParseException pe){
					// proceed with NumberFormat
				}
			}
			else if(n instanceof Double) {
				try{
					return NumberUtils.formatDouble(((Double)n).doubleValue(),locale);
				}catch(gParseException pe){
					// proceed with NumberFormat
				}
			}
			nf.setParseIntegerOnly(false);
			return nf.format(n);

		} else {
			// for integers force a 0 fraction digit
			nf.setMinimumFractionDigits(0);

			nf.setParseIntegerOnly(true);
			nf.setMaximumFractionDigits(0);
			
			// BigInteger is formatted directly to keep values beyond long range. Other types go
			// through longValue, so a Double 3.7 given to an integer formatter prints 3.
			if(n instanceof BigInteger)	{
				return nf.format((BigInteger)n);
			}
			long l = n.longValue();
			return nf.format(l);
		}
	}
	
}
