/*
 * Builds a Period from optional year, month and day counts, skipping null ones.
 */
package com.talrero.is.datetime;

import java.time.Period;

public class PeriodUtil {

	public PeriodUtil() {}

	/**
	 * Period does not normalise, so months 14 stays P14M rather than P1Y2M. A value beyond int
	 * range throws ArithmeticException.
	 */
	public Period createPeriod(Long years, Long months, Long days) {
		Period period = Period.ZERO;
		period = (years == null) ? period : period.plusYears(years.longValue());
		period = (months == null) ? period : period.plusMonths(months.longValue());
		period = (days == null) ? period : period.plusDays(days.longValue());
		return period;
	}
	
	public Period createPeriod(Integer years, Integer months, Integer days) {
		Period period = Period.ZERO;
		period = (years == null) ? period : period.plusYears(years.intValue());
		period = (months == null) ? period : period.plusMonths(months.intValue());
		period = (days == null) ? period : period.plusDays(days.intValue());
		return period;
	}

}
