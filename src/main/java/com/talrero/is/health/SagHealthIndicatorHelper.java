package com.talrero.is.health;

import com.talrero.is.health.resources.SagHealthIndicatorMsgBundle;
import com.talrero.is.health.resources.SagHealthIndicatorPropertyBundle;
import com.wm.util.i18n.MessageFormatter;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class for Health Indicators
 *
 */
public class SagHealthIndicatorHelper {

	private static ResourceBundle propertyBundle = new SagHealthIndicatorPropertyBundle();
	private static String msgBundle = SagHealthIndicatorMsgBundle.class.getName();

	/**
	 * Get the display name associated with a property key
	 *
	 * @param key
	 *            - key to validate
	 * @return the display name OR the name passed to this method
	 */
	public static String getDisplayName(String key) {
		String name;
		try {
			// A missing key and an empty entry both fall back to the key itself.
			name = propertyBundle.getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
		if (name == null || name.length() == 0) {
			return key;
		}
		return name;
	}

	public static String getMessage(int code, Object[] params) {
		// The bundle is loaded on each call for the default locale; 67 is the prefix matching the
		// "67." keys.
		MessageFormatter formatter = new MessageFormatter(ResourceBundle.getBundle(msgBundle, Locale.getDefault()));
		String message = formatter.format(67, code, params);
		return message;
	}
}
