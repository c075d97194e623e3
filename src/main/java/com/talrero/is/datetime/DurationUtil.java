/*
 * Builds a Duration from optional hour, minute, second and millisecond counts, skipping null ones
 * and summing the rest, with one Long and one Integer variant.
 */
package com.talrero.is.datetime;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

public class DurationUtil {
	
	public DurationUtil() {}

	/**
	 * The units add together rather than each filling its own slot: hours 1 and minutes 90 give
	 * PT2H30M. Negative values subtract.
	 */
	public Duration createDuration(Long hours, Long minutes, Long seconds, Long milliseconds) {
		Duration duration = Duration.ZERO;
		duration = plus(duration, ChronoUnit.HOURS, hours);
		duration = plus(duration, ChronoUnit.MINUTES, minutes);
		duration = plus(duration, ChronoUnit.SECONDS, seconds);
		duration = plus(duration, ChronoUnit.MILLIS, milliseconds);
		return duration;
	}
	
	public Duration createDuration(Integer hours, Integer minutes, Integer seconds, Integer milliseconds) {
		Duration duration = Duration.ZERO;
		duration = plus(duration, ChronoUnit.HOURS, hours);
		duration = plus(duration, ChronoUnit.MINUTES, minutes);
		duration = plus(duration, ChronoUnit.SECONDS, seconds);
		duration = plus(duration, ChronoUnit.MILLIS, milliseconds);
		return duration;
	}

	
	/**
	 * A null value leaves the duration unchanged, so all-null input returns Duration.ZERO.
	 */
	private Duration plus(Duration d, ChronoUnit field, Long value) {
		return (value == null) ? d : d.plus(value.longValue(), field);
	}

	
	private Duration plus(Duration d, ChronoUnit field, Integer value) {
		return (value == null) ? d : d.plus(value.intValue(), field);
	}

}
