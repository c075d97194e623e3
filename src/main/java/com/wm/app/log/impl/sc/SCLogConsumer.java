package com.wm.app.log.impl.sc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;

/**
 * Takes the server's journal events and lets through those its filters allow. A filter gives a
 * logger key (e.g. SERVER.ISS.0001, the logger name without its "IS." prefix) the least severe
 * level that still passes; keys without a filter pass everything.
 */
public class SCLogConsumer {

	private final Map<String, Level> filters = new ConcurrentHashMap<String, Level>();

	public void setFilter(String loggerKey, Level level) {
		filters.put(loggerKey, level);
	}

	public void removeFilter(String loggerKey) {
		filters.remove(loggerKey);
	}

	/** True when an event of the given level passes the filter of loggerKey. */
	public boolean isLoggable(String loggerKey, Level level) {
		Level filter = filters.get(loggerKey);
		return filter == null || level.isMoreSpecificThan(filter);
	}
}
