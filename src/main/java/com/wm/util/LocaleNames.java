/*
 * Maps a language-preference string to a Locale or iContext through AcceptLanguage; a null string
 * yields the JVM default Locale.
 */
package com.wm.util;

import com.talrero.g11n.text.AcceptLanguage;
import com.talrero.g11n.util.iContext;

import java.util.Locale;

public class LocaleNames {
	
	public static Locale getLocale(String languages) {
		
		if(languages == null)
			return Locale.getDefault();
		
		return AcceptLanguage.getLocale(languages);
	}
	
	public static iContext getIContext(String languages) {
		
		return AcceptLanguage.getIContext(languages);
		
	}
}
