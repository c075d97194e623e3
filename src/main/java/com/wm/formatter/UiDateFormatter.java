/*
 * Formats a Date or Calendar as locale-aware text. getInstance checks the kind (date, time or
 * date-time) and binds it to a locale. format(Object) dispatches by runtime type, and a Calendar
 * is reduced to its Date, so every formatting path ends in format(Date).
 */
package com.wm.formatter;

import com.talrero.g11n.text.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class UiDateFormatter extends UiFormatter {
	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATETIME = 3;
	private int type;
	private Locale locale;

	private UiDateFormatter(int dType, Locale aLocale) {
		this.type = dType;
		this.locale = aLocale;
	}

	/**
	 * Only DATE, TIME and DATETIME are accepted; any other code throws IllegalArgumentException.
	 */
	public static UiFormatter getInstance(int dType, Locale aLocale) {
		switch (dType) {
		case DATE:
		case TIME:
		case DATETIME:
			return new UiDateFormatter(dType, aLocale);
		default:
			throw new IllegalArgumentException();
		}
	}

	@Override
	public String format(Object obj) throws ParseException {
		if (obj instanceof java.util.Date)
			return format((java.util.Date) obj);
		if (obj instanceof java.util.Calendar)
			return format((java.util.Calendar) obj);
		// A null or any other type ends here and is reported as a ParseException at offset 0.
		throw new ParseException("", 0);
	}

	public String format(Date d) throws ParseException {
		switch (type) {
		case DATE:
		// DATE and DATETIME share one pattern from DateUtils and are rendered in the JVM default
		// zone, not in any zone a caller's Calendar carried.
		case DATETIME :{
				StringBuilder pattern = new StringBuilder(DateUtils.calculateDatePattern(this.locale, true));
				TimeZone tz = TimeZone.getDefault();
				GregorianCalendar cal = new GregorianCalendar(tz, this.locale);
				cal.setTime(d);
				// make sure the time zone is always part of the output
				if(pattern.indexOf("z") == -1 && pattern.indexOf("Z") == -1) { 
					pattern.append('z');
				}
				SimpleDateFormat sdf = new SimpleDateFormat(pattern.toString(), this.locale);
				sdf.setTimeZone(tz);
				return sdf.format(cal.getTime());
			}
			case TIME:
				return DateUtils.getLocalizedStringUsingPattern(d, locale, "HH:mm:ss.SSS z");
			case 99:
				return DateUtils.getStringFromDate(d, locale);
			default: ;
		}
		throw new ParseException("", 0);
	}

	public String format(Calendar c) throws ParseException {
		return format(c.getTime());
	}
	
}
