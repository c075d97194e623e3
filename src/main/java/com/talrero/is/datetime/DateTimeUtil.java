/*
 * Builds, parses and shifts date-time text with java.time, and hands field setting and arithmetic
 * to TemporalUtil, PeriodUtil and DurationUtil. build starts from the current time and overrides
 * the chosen fields. Both increment overloads parse a string with parseBest, add a Period and then
 * a Duration, and format the result; the second overload can first move the value into a target
 * zone. The to* helpers turn string inputs into the nullable Integer, Boolean and Locale arguments
 * these methods take.
 */
package com.talrero.is.datetime;

import com.talrero.g11n.util.iContext;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

public class DateTimeUtil {

	public DateTimeUtil() {
	}

	/**
	 * A null numeric argument keeps the current value of that field. With neither a zone nor the
	 * system flag, the base is a LocalDateTime with no zone, so a pattern containing zone letters
	 * fails to format.
	 */
	public String build(String pattern, Integer year, Integer month, Integer dayOfMonth, Integer hour, Integer minute, Integer second,
			Integer millis, String timeZone, Boolean useSystemTimeZone, Locale locale) {
		DateTimeFormatter fmt = getFormatter(pattern, timeZone, locale);
		ZoneId zone = null;
		if (timeZone != null) {
			zone = ZoneId.of(timeZone);
		} else if (Boolean.TRUE.equals(useSystemTimeZone)) {
			zone = ZoneId.systemDefault();
		}
		Temporal t = (zone == null) ? LocalDateTime.now() : ZonedDateTime.now(zone);
		TemporalUtil util = new TemporalUtil();
		t = util.withFields(t, year, month, dayOfMonth, hour, minute, second, millis);
		return fmt.format(t);
	}

	public String increment(	String str, 
								String fromFormat,
								String toFormat,
								String timeZone,
								Locale locale,
								Integer years, 
								Integer months, 
								Integer days,
								Integer hours, 
								Integer minutes, 
								Integer seconds,
								Integer millis) throws Exception {
		// The same zone and locale serve parsing and, when toFormat is null, formatting. A zone on
		// the formatter makes text without zone information parse as a ZonedDateTime in that zone.
		DateTimeFormatter fromFmt = getFormatter(fromFormat, timeZone, locale);
		DateTimeFormatter toFmt = (toFormat == null) ? fromFmt : getFormatter(toFormat, timeZone, locale);
		TemporalAccessor from = parse(fromFmt, str);
		PeriodUtil pu = new PeriodUtil();
		Period period = pu.createPeriod(years, months, days);
		DurationUtil du = new DurationUtil();
		Duration duration = du.createDuration(hours, minutes, seconds, millis);
		TemporalUtil tu = new TemporalUtil();
		// The cast holds because parseBest only returns one of four Temporal types. A date-only
		// value accepts only null or zero time fields, and a time-only value only zero year, month
		// and day fields, because non-zero amounts of an unsupported unit throw.
		Temporal ft = (Temporal) from;
		Temporal 
		to = tu.increment(ft, period, duration);
		return toFmt.format(to);
	}
	
	public String increment(	String str, 
								String fromPattern,
								String toPattern,
								String timeZone,
								Locale locale,
								
								Integer years, 
								Integer months, 
								Integer days,
								
								Integer hours, 
								Integer minutes, 
								Integer seconds,
								Integer millis,
								Boolean useSystemTimeZone,
								Boolean useSameInstant) throws Exception {
		// Parsing uses the pattern alone, so the value keeps whatever zone the input text carries;
		// timeZone affects only the output side.
		DateTimeFormatter fromFmt = getFormatter(fromPattern, null, null);
		DateTimeFormatter toFmt = (toPattern == null) ? fromFmt : getFormatter(toPattern, (timeZone == null || timeZone.isEmpty()) ? null : timeZone, locale);
		TemporalAccessor from = parse(fromFmt, str);
		Temporal 
		ft = (Temporal) from;
		// An empty timeZone counts as absent here and in the choice of toFmt, so only
		// useSystemTimeZone can then select a zone.
		ZoneId toZone = getZone(timeZone, useSystemTimeZone);
		if (toZone != null) {
			// Conversion happens before the arithmetic, so a date-only input becomes the start of
			// its day in the zone and can then take hour, minute and second amounts.
			ft = convertToZoned(ft, toZone, useSameInstant);
		}
		PeriodUtil pu = new PeriodUtil();
		Period period = pu.createPeriod(years, months, days);
		DurationUtil du = new DurationUtil();
		Duration duration = du.createDuration(hours, minutes, seconds, millis);
		TemporalUtil tu = new TemporalUtil();
		Temporal to = tu.increment(ft, period, duration);
		return toFmt.format(to);
	}

	/**
	 * ofPattern throws IllegalArgumentException for a bad pattern, and ZoneId.of throws
	 * DateTimeException for an unknown zone name; an empty zone name is not skipped here.
	 */
	public DateTimeFormatter getFormatter(String pattern, String zoneName, Locale locale) {
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern(pattern);
		if (zoneName != null) {
			ZoneId zone = ZoneId.of(zoneName);
			fmt = fmt.withZone(zone);
		}
		if (locale != null) {
			fmt = fmt.withLocale(locale);
		}
		return fmt;
	}

	/**
	 * The candidates are tried in order, so the most complete type the text supports is returned.
	 * A zone or offset, or an override zone on the formatter, gives ZonedDateTime; date and time
	 * give LocalDateTime; then date only, then time only. If none fits, DateTimeParseException is
	 * thrown.
	 */
	public TemporalAccessor parse(DateTimeFormatter fmt, String str) {
		return fmt.parseBest(
				str, 
				ZonedDateTime::from,
				LocalDateTime::from,
				LocalDate::from,
				LocalTime::from
				);
	}

	/**
	 * When useSameInstant is true, the instant is kept and the clock moves: 10:00 at +00:00
	 * becomes 12:00 at +02:00. When false, the clock stays at 10:00 and only the zone changes. A
	 * date is placed at the start of its day and a time on today's date; any other type gives
	 * null.
	 */
	public ZonedDateTime convertToZoned(TemporalAccessor ta, ZoneId zone, Boolean useSameInstant) {
		if (ta instanceof ZonedDateTime ztd) {
			if (Boolean.TRUE.equals(useSameInstant)) {
				return ztd.withZoneSameInstant(zone);
			} else {
				return ztd.withZoneSameLocal(zone);
			} 
		} 
		else if (ta instanceof LocalDateTime ltd) {
			return ltd.atZone(zone);
		} 
		else if (ta instanceof LocalDate ld) {
			return ld.atStartOfDay(zone);
		} 
		else if (ta instanceof LocalTime lt) {
			LocalDateTime ltd1 = lt.atDate(LocalDate.now());
			return ltd1.atZone(zone);
		} 
		else {
			return null;
		}
	}

	/**
	 * Drops the zone and keeps the wall-clock reading. A date becomes midnight, a time is put on
	 * today's date, and any other type gives null.
	 */
	public LocalDateTime convertToLocal(TemporalAccessor ta) {
		if (ta instanceof LocalDateTime) {
			return (LocalDateTime) ta;
		} 
		else if (ta instanceof ZonedDateTime zdt) {
			return zdt.toLocalDateTime();
		} 
		else if (ta instanceof LocalDate ld) {
			return ld.atStartOfDay();
		} 
		else if (ta instanceof LocalTime lt) {
			return lt.atDate(LocalDate.now());
		} 
		else {
			return null;
		}
	}
	
	public String format(DateTimeFormatter fmt, TemporalAccessor ta) throws Exception {
		return fmt.format(ta);
	}

	public String format(TemporalAccessor ta, String pattern, ZoneId zone) throws Exception {
		DateTimeFormatter fmt = DateTimeFormatter.ofPattern(pattern).withZone(zone);
		return fmt.format(ta);
	}

	public ZoneId getZone(String timeZone, Boolean useSystemTimeZone) {
		if (timeZone != null && !timeZone.isEmpty()) {
			return ZoneId.of(timeZone);
		} else if (Boolean.TRUE.equals(useSystemTimeZone)) {
			return ZoneId.systemDefault();
		} else {
			return null;
		}
	}
	
	/**
	 * Null stays null, so callers can read it as a field that was not given; non-numeric text
	 * throws NumberFormatException.
	 */
	public Integer toInteger(String str) {
		return (str == null) ? null : Integer.valueOf(str);
	}

	/**
	 * Any text other than true, ignoring case, becomes false.
	 */
	public Boolean toBoolean(String str) {
		return (str == null) ? null : Boolean.valueOf(str);
	}

	/**
	 * Blank input gives null, which the formatters treat as no locale override.
	 */
	public Locale toLocale(String str) {
		if (str == null || str.trim().isEmpty()) {
			return null;
		}
		iContext ic = new iContext(str);
		return ic.getJavaLocale(true);
	}	

}
