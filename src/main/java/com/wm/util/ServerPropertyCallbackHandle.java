package com.wm.util;

/** One registration of a {@link ServerPropertyChangeEvent}; hand it back to unregister. */
public class ServerPropertyCallbackHandle {

	private final String pattern;
	private final ServerPropertyChangeEvent callback;

	public ServerPropertyCallbackHandle(String pattern, ServerPropertyChangeEvent callback) {
		this.pattern = pattern;
		this.callback = callback;
	}

	public String getPattern() {
		return pattern;
	}

	public ServerPropertyChangeEvent getCallback() {
		return callback;
	}
}
