package com.talrero.g11n.text;

import java.text.SimpleDateFormat;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the maker's globalization library (com.talrero.g11n): the locale's date patterns
 * and date display.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * The locale's medium date pattern, followed by its medium time pattern when withTime is set.
	 */
	public static String calculateDatePattern(Locale locale, boolean withTime) {
		return DateTimeFormatterBuilder.getLocalizedDateTimePattern(FormatStyle.MEDIUM, withTime ? FormatStyle.MEDIUM : null,
				IsoChronology.INSTANCE, locale);
	}

	public static String getLocalizedStringUsingPattern(Date d, Locale locale, String pattern) {
		return new SimpleDateFormat(pattern, locale).format(d);
	}

	/** The date and time in the locale's medium form. */
	public static String getStringFromDate(Date d, Locale locale) {
		return new SimpleDateFormat(calculateDatePattern(locale, true), locale).format(d);
	}
}
