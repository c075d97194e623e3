/*
 * Round-trips breakpoints through their IData form and builds one from loose values, then captures
 * what BreakPoint's main prints.
 */
package com.wm.app.b2b.server.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.wm.util.Values;

class BreakPointTest {

	@Test
	void breakPointsToAndFromIData() throws Exception {
		List<BreakPoint> l = Arrays.asList(new BreakPoint("h", 6000, "a:b", "/0/1"), new BreakPoint("h", 5555, "a:c", "/2"));
		// A list survives being turned into IData and read back, with equality taken field by
		// field.
		assertEquals(l, BreakPoint.getBreakPoints(BreakPoint.getIData(l)));
		// a port as text, and the defaults where keys are missing
		BreakPoint bp = new BreakPoint(new Values(new Object[][] { { "port", "7000" }, { "serviceName", "a:b" }, { "path", "/1" } }));
		assertEquals(new BreakPoint("localhost", 7000, "a:b", "/1"), bp);

		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			BreakPoint.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The output is split on any line break, so the count holds on every platform.
		String[] lines = out.toString().split("\\R");
		assertEquals(4, lines.length);
		// The fourth line shows the format main prints for each breakpoint.
		assertEquals("Host Name : host1 Port : 5555 Service Name : service2 Path : /4", lines[3]);
	}
}
