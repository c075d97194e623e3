package com.wm.util.text;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static text helpers.
 */
public class Strings {

	private Strings() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The error as text: its class and message, or with stackTrace its full stack trace.
	 */
	public static String getErrorText(Throwable t, boolean stackTrace) {
		if (t == null) {
			return "";
		}
		if (!stackTrace) {
			return t.toString();
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
