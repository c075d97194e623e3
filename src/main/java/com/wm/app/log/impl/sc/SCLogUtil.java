package com.wm.app.log.impl.sc;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * Sets the levels of the live log4j2 loggers.
 */
public final class SCLogUtil {

	private SCLogUtil() {
	}

	/**
	 * Gives the logger loggerName its own level; a null level drops its own setting, so that it
	 * inherits again from its parent. With updateLoggers the running loggers take the change at
	 * once.
	 */
	public static synchronized void updateLevel(String loggerName, String level, boolean updateLoggers) {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		LoggerConfig own = config.getLoggers().get(loggerName);
		if (level == null) {
			if (own != null) {
				config.removeLogger(loggerName);
			}
		} else if (own != null) {
			own.setLevel(Level.toLevel(level));
		} else {
			config.addLogger(loggerName, LoggerConfig.newBuilder().withLoggerName(loggerName)
					.withLevel(Level.toLevel(level)).withAdditivity(true).withConfig(config).build());
		}
		if (updateLoggers) {
			ctx.updateLoggers();
		}
	}
}
