package com.wm.util;

import java.util.Locale;

/**
 * Something whose message can be given in a chosen locale.
 */
public interface SpecifiedLocale {

	String getLocalizedMessage(Locale locale);
}
