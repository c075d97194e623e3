package com.talrero.g11n.util;

import java.util.Locale;

/**
 * Stand-in for the maker's globalization library (com.talrero.g11n): the globalization context
 * of a locale, given as text such as "en_US" or "en-US".
 */
public class iContext {

	private final Locale locale;

	public iContext(String localeText) {
		String tag = localeText == null ? "" : localeText.trim().replace('_', '-');
		locale = tag.isEmpty() ? null : Locale.forLanguageTag(tag);
	}

	/**
	 * The context's locale; with useDefault, the JVM default stands in for a missing or unknown
	 * one, else null.
	 */
	public Locale getJavaLocale(boolean useDefault) {
		if (locale == null || locale.getLanguage().isEmpty()) {
			return useDefault ? Locale.getDefault() : null;
		}
		return locale;
	}
}
