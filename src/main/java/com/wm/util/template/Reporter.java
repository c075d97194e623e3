package com.wm.util.template;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds pages from DSP templates and keeps the parsed templates by path.
 */
public class Reporter {

	private static final Map<String, Object> dspCache = new ConcurrentHashMap<String, Object>();

	private Reporter() {
	}

	/**
	 * Empties the template cache, so that each page is parsed again on its next request.
	 *
	 * @return true once the cache is empty
	 */
	public static boolean removeDSPsFromCache() {
		dspCache.clear();
		return dspCache.isEmpty();
	}
}
