package com.wm.util.text;

/**
 * Makes UUID strings, taking them from the {@link UUIDManager}'s queue once it is well filled.
 */
public class UUID {

	private UUID() {
	}

	/** A new random UUID string (8-4-4-4-12 hex digits). */
	public static String generate() {
		UUIDManager mgr = UUIDManager.current();
		return mgr.useQueue() ? mgr.generate() : _generate(true);
	}

	/** Makes one random UUID string: with dashes the 8-4-4-4-12 form, else the 32 hex digits alone. */
	static String _generate(boolean dashes) {
		String uuid = java.util.UUID.randomUUID().toString();
		return dashes ? uuid : uuid.replace("-", "");
	}
}
