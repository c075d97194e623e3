package com.wm.lang.ns.search;

import java.util.Objects;

/**
 * A note on a search or refactor item: a code and an optional message.
 */
public class Info {

	public static enum InfoCode {
		REFACTORED_OK, NOT_REFACTORED, LOCKED, NOT_FOUND;

		/** The code of this name, ignoring case; null for a null or unknown name. */
		public static InfoCode getInfoCode(String name) {
			if (name != null) {
				for (InfoCode code : values()) {
					if (code.name().equalsIgnoreCase(name)) {
						return code;
					}
				}
			}
			return null;
		}
	}

	private final InfoCode code;
	private final String message;

	public Info(InfoCode code) {
		this(code, null);
	}

	public Info(InfoCode code, String message) {
		this.code = code;
		this.message = message;
	}

	public InfoCode getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Info && ((Info) o).code == code && Objects.equals(((Info) o).message, message);
	}

	@Override
	public int hashCode() {
		return Objects.hash(code, message);
	}

	@Override
	public String toString() {
		return message == null ? String.valueOf(code) : code + ": " + message;
	}
}
