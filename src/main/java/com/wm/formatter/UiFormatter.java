package com.wm.formatter;

import java.text.ParseException;

/**
 * Formats a value for display; UiDateFormatter and UiNumberFormatter give the instances.
 */
public abstract class UiFormatter {

	/**
	 * The display text of obj; a value of a type the formatter does not take throws.
	 */
	public abstract String format(Object obj) throws ParseException;
}
