/*
 * Exercises DateTimeUtil building, shifting, zone-converting and locale parsing.
 */
package com.talrero.is.datetime;

import static org.junit.jupiter.api.Assertions.*;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DateTimeUtilTest {

	@Test
	void buildsAndShiftsDateTimes() throws Exception {
		DateTimeUtil util = new DateTimeUtil();
		// 2024 is a leap year, so month 2, day 29 is valid; the month is passed 1-based.
		assertEquals("2024-02-29 10:30:00.000 UTC",
				util.build("yyyy-MM-dd HH:mm:ss.SSS z", 2024, 2, 29, 10, 30, 0, 0, "UTC", false, Locale.US));
		// The shift adds one year, one day and two hours: 2024-02-29 10:30 becomes 2025-03-01
		// 12:30.
		assertEquals("2025-03-01 12:30", util.increment("2024-02-29 10:30", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm", null, Locale.US,
				1, 0, 1, 2, 0, 0, 0));
		ZonedDateTime utc = ZonedDateTime.of(2024, 1, 1, 10, 0, 0, 0, ZoneId.of("UTC"));
		// Paris is UTC+1 in January, so 10:00 UTC prints as 11:00.
		assertEquals("11:00", util.format(utc, "HH:mm", ZoneId.of("Europe/Paris")));
		assertEquals(Locale.CANADA_FRENCH, util.toLocale("fr_CA"));
	}
}
