package com.talrero.g11n.text;

import com.talrero.g11n.util.iContext;

import java.util.Locale;

/**
 * Stand-in for the maker's globalization library (com.talrero.g11n): picks the preferred locale
 * of an HTTP Accept-Language header.
 */
public final class AcceptLanguage {

	private AcceptLanguage() {
	}

	/**
	 * The range with the highest weight (the first of equal weights); "*" or no usable range gives
	 * the JVM default.
	 */
	public static Locale getLocale(String acceptLanguage) {
		try {
			for (Locale.LanguageRange range : Locale.LanguageRange.parse(acceptLanguage)) {
				if (range.getWeight() > 0 && !range.getRange().startsWith("*")) {
					return Locale.forLanguageTag(range.getRange());
				}
			}
		} catch (IllegalArgumentException e) {
			// not a valid header
		}
		return Locale.getDefault();
	}

	public static iContext getIContext(String acceptLanguage) {
		return new iContext(getLocale(acceptLanguage).toLanguageTag());
	}
}
