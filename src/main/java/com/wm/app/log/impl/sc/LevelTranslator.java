package com.wm.app.log.impl.sc;

import org.apache.logging.log4j.Level;

/**
 * Maps the server's severities to log4j2 levels: 0 critical, 1 error, 2 warning, 3 info, 4 debug,
 * 5 and above verbose.
 */
public final class LevelTranslator {

	private LevelTranslator() {
	}

	public static Level findLog4jLevel(int severity) {
		switch (severity) {
		case 0:
			return Level.FATAL;
		case 1:
			return Level.ERROR;
		case 2:
			return Level.WARN;
		case 3:
			return Level.INFO;
		case 4:
			return Level.DEBUG;
		default:
			return severity < 0 ? Level.FATAL : Level.TRACE;
		}
	}
}
