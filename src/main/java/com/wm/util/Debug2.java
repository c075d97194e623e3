package com.wm.util;

/**
 * Numbered debug trace. The level comes from the setting watt.debug.level (0, the default, is
 * off); a message is written to the journal when its level is at most that.
 */
public class Debug2 {

	private Debug2() {
	}

	public static int getLevel() {
		return Config.getIntProperty(0, "watt.debug.level");
	}

	public static void log(int level, String msg) {
		if (level <= getLevel()) {
			JournalLogger.logDebug(9999, 0, msg);
		}
	}
}
