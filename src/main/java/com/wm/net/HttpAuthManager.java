package com.wm.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Registry of the authentication handlers, by scheme name. The server registers them at start.
 */
public class HttpAuthManager {

	private static final Map<String, Supplier<? extends AuthenticationHandler>> handlers = new ConcurrentHashMap<String, Supplier<? extends AuthenticationHandler>>();

	private HttpAuthManager() {
	}

	/** Registers the maker of the handlers for a scheme (case does not matter). */
	public static void registerAuthHandler(String scheme, Supplier<? extends AuthenticationHandler> maker) {
		handlers.put(scheme.toLowerCase(), maker);
	}

	/** Drops every registration. */
	public static void clear() {
		handlers.clear();
	}

	/** The scheme of a challenge: its first word, e.g. "NTLM" for "NTLM TlRMTVNT...". */
	static String getScheme(String challenge) {
		if (challenge == null) {
			return null;
		}
		String s = challenge.trim();
		int sp = s.indexOf(' ');
		return sp < 0 ? s : s.substring(0, sp);
	}

	public static boolean hasAuthHandler(String challenge) {
		String scheme = getScheme(challenge);
		return scheme != null && handlers.containsKey(scheme.toLowerCase());
	}

	/** A new handler for the challenge's scheme, or null when none is registered. */
	public static AuthenticationHandler getAuthHandler(String challenge) {
		String scheme = getScheme(challenge);
		Supplier<? extends AuthenticationHandler> maker = scheme == null ? null : handlers.get(scheme.toLowerCase());
		return maker == null ? null : maker.get();
	}
}
