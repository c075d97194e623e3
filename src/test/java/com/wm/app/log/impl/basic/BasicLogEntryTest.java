/*
 * Builds a log entry from a bundle name, facility, major and minor numbers, severity, default text
 * and parameters. It then renders the entry, round-trips it through IData, and checks the fallback
 * used when the bundle cannot be found.
 */
package com.wm.app.log.impl.basic;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class BasicLogEntryTest {

	@Test
	void rendersAndRoundTripsThroughIData() {
		// Severity 2 renders as the W suffix on the code, and the parameters fill the bundle's
		// message 62/45.
		BasicLogEntry entry = new BasicLogEntry("com.wm.resources.B2BCoreMsgBundle", "ISP", 62, 45, 2, null, new Object[] {"/etc", 7});
		SimpleDateFormat df = new SimpleDateFormat("yyyy");
		// The format is set to UTC here so that the expected year matches the rendered one.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String year = df.format(new java.util.Date(entry.getTime()));
		assertEquals(year + " [ISP.0062.0045W] Path /etc lies outside the permitted directories", entry.getMessage(Locale.ENGLISH, null, df));

		IData data = entry.getAsData();
		BasicLogEntry back = new BasicLogEntry();
		back.setFromData(data);
		assertEquals(entry.getTime(), back.getTime());
		assertEquals(62, back.getMajor());
		// The integer parameter 7 comes back as the string "7" after the IData round trip.
		assertArrayEquals(new Object[] {"/etc", "7"}, back.getParms());
		assertEquals(entry.getMessage(Locale.ENGLISH, null, df), back.getMessage(Locale.ENGLISH, null, df));

		BasicLogEntry missing = new BasicLogEntry("no.such.Bundle", "ISS", 1, 2, 6, "dflt {0}", new Object[] {"a"});
		// A missing bundle gives a "Message not found" text, and the default text is then
		// formatted with the parameters: "dflt {0}" with "a" becomes "dflt a".
		assertTrue(missing.getMessage(null, null, null).endsWith("[ISS.0001.0002V2] Message not found in \"no.such.Bundle\". dflt a"));
	}
}
