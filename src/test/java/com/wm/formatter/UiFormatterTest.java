/*
 * Formats times and dates in the default time zone and locale-specific numbers for display, and
 * checks that an unsupported object is rejected.
 */
package com.wm.formatter;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class UiFormatterTest {

	@Test
	void datesAndNumbersForDisplay() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// The date formatters use the default zone, so it is set to UTC for fixed output and
		// restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// 1700000000123 ms is 22:13:20.123 UTC on Nov 14, 2023.
			Date d = new Date(1700000000123L);
			assertEquals("22:13:20.123 UTC", UiDateFormatter.getInstance(UiDateFormatter.TIME, Locale.US).format(d));
			String date = UiDateFormatter.getInstance(UiDateFormatter.DATE, Locale.US).format(d);
			assertTrue(date.startsWith("Nov 14, 2023") && date.endsWith("UTC"), date);
		} finally {
			TimeZone.setDefault(saved);
		}
		UiFormatter num = UiNumberFormatter.getInstance(UiNumberFormatter.DOUBLE, Locale.GERMANY);
		// The German locale gives a decimal comma and no grouping, so 1234.5 becomes "1234,5".
		assertEquals("1234,5", num.format(1234.5d));
		// A whole BigDecimal still shows one fraction digit.
		assertEquals("2,0", num.format(new BigDecimal("2")));
		assertEquals("-0x01", UiNumberFormatter.getInstance(UiNumberFormatter.BYTE, Locale.US).format((byte) -1));
		assertEquals("12345", UiNumberFormatter.getInstance(UiNumberFormatter.LONG, Locale.US).format(12345L));
		// An object that is not a number is refused with ParseException.
		assertThrows(ParseException.class, () -> num.format(new Object()));
	}
}
