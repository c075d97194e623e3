package com.talrero.g11n.text;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Stand-in for the maker's globalization library (com.talrero.g11n): locale display of floating
 * values with as many decimals as the value needs (at least one), without grouping.
 */
public final class NumberUtils {

	private NumberUtils() {
	}

	public static String formatFloat(float f, Locale locale) throws gParseException {
		if (Float.isNaN(f) || Float.isInfinite(f)) {
			throw new gParseException(Float.toString(f), 0);
		}
		return format(new BigDecimal(Float.toString(f)), locale);
	}

	public static String formatDouble(double d, Locale locale) throws gParseException {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			throw new gParseException(Double.toString(d), 0);
		}
		return format(new BigDecimal(Double.toString(d)), locale);
	}

	private static String format(BigDecimal value, Locale locale) {
		NumberFormat nf = NumberFormat.getNumberInstance(locale);
		nf.setGroupingUsed(false);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(Math.max(1, value.stripTrailingZeros().scale()));
		return nf.format(value);
	}
}
