package com.wm.util.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Formats coded messages from a bundle whose keys are "facility.code", e.g. "67.13".
 */
public class MessageFormatter {

	private final ResourceBundle bundle;

	public MessageFormatter(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * The message for facility and code with params substituted. A missing key throws
	 * MissingResourceException.
	 */
	public String format(int facility, int code, Object[] params) {
		return new MessageFormat(bundle.getString(facility + "." + code)).format(params);
	}

	/**
	 * Applies MessageFormat rules to a pattern with no arguments: quotes are resolved and
	 * placeholders stay as they are.
	 */
	public static String format(String pattern) {
		return new MessageFormat(pattern).format(null);
	}
}
