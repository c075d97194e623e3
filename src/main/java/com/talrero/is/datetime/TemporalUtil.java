/*
 * Adds amounts to, or overwrites fields of, any Temporal while keeping its concrete type through
 * unchecked casts; the casts hold because java.time types return their own type from plus and
 * with.
 */
package com.talrero.is.datetime;

import java.time.Duration;
import java.time.Period;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalField;
import java.time.temporal.TemporalUnit;

public class TemporalUtil {

	public TemporalUtil() {}

	public <T extends Temporal> T increment(T from, Duration duration) {
		@SuppressWarnings("unchecked")
		T to = (T) from.plus(duration);
		return to;
	}

	public <T extends Temporal> T increment(T from, Period period) {
		@SuppressWarnings("unchecked")
		T to = (T) from.plus(period);
		return to;
	}

	
	/**
	 * The period is added first, so calendar units are resolved before clock units. A date-only or
	 * time-only value throws if the other part has non-zero units.
	 */
	public <T extends Temporal> T increment(T from, Period period, Duration duration) {
		@SuppressWarnings("unchecked")
		T to = (T) from.plus(period).plus(duration);
		return to;
	}
	
	/**
	 * Fields are set largest first. The year is fixed before the month, so a month change clamps
	 * the day to that month's length before dayOfMonth is applied; a day that the resulting month
	 * lacks throws DateTimeException. Null fields are left unchanged.
	 */
	public <T extends Temporal> T withFields(	T t, 
			Integer year, Integer month, Integer dayOfMonth, 
			Integer hour, Integer minute, Integer second, Integer millis) {
		T u = t;
		u = withField(u, ChronoField.YEAR, year);
		u = withField(u, ChronoField.MONTH_OF_YEAR, month);
		u = withField(u, ChronoField.DAY_OF_MONTH, dayOfMonth);
		u = withField(u, ChronoField.HOUR_OF_DAY, hour);
		u = withField(u, ChronoField.MINUTE_OF_HOUR, minute);
		u = withField(u, ChronoField.SECOND_OF_MINUTE, second);
		u = withField(u, ChronoField.MILLI_OF_SECOND, millis);
		return u;
	}

	
	/**
	 * Each unit is added as a separate step, largest first, so an invalid day left by the month
	 * step is clamped before days and clock units are added.
	 */
	public <T extends Temporal>  T increment(	T t, 
											Integer years, Integer months, Integer days,
											Integer hours, Integer minutes, Integer seconds,
											Integer millis) {
		T u = t;
		u = addUnit(u, ChronoUnit.YEARS, years);
		u = addUnit(u, ChronoUnit.MONTHS, months);
		u = addUnit(u, ChronoUnit.DAYS, days);
		u = addUnit(u, ChronoUnit.HOURS, hours);
		u = addUnit(u, ChronoUnit.MINUTES, minutes);
		u = addUnit(u, ChronoUnit.SECONDS, seconds);
		u = addUnit(u, ChronoUnit.MILLIS, millis);
		return u;
	}
			
	private <T extends Temporal> T addUnit(T t, TemporalUnit unit, Integer value) {
		return (value == null) ? t : (T) unit.addTo(t, value.longValue());
	}
	
	private <T extends Temporal> T withField(T t, TemporalField field, Integer value) {
		return (value == null) ? t : (T) t.with(field, value.longValue());
	}



}
