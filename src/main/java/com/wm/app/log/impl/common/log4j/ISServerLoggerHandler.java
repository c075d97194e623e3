/*
 * Routes server log calls into log4j. initialize must run once to set the static JSON and
 * short-key flags read by the static log method; until then both stay false. Each log call adds
 * fixed properties and then takes one of three routes. JSON output goes to the common logger; a
 * logger with its own configuration gets the plain message with the properties in ThreadContext;
 * anything else gets a plain-text message on the common logger. The environment name is built
 * once, when the class loads, from environment variables and the host name.
 */
package com.wm.app.log.impl.common.log4j;

import com.wm.app.log.impl.sc.LevelTranslator;
import com.wm.util.Config;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.message.Message;

public class ISServerLoggerHandler {

	public static final String IS_COMMON_LOGGER_NAME = "ISGenericLogger";
	private static ISServerLoggerHandler INSTANCE;

	public static final String PROP_LOG_LAYOUT = "watt.debug.layout";
	private static final String LOG_LAYOUT_LEGACY = "legacy";
	private static final String LOG_LAYOUT_NEW = "new";
	/**
	 * Read once when the class loads; later changes to the system property have no effect.
	 */
	private static final String logSetting = System.getProperty(PROP_LOG_LAYOUT, LOG_LAYOUT_NEW);
	
	public static final String ENV_ACCOUNT_ID = "ACCOUNT_ID";
	public static final String ENV_TENANT_ID = "TENANT_ID";
	public static final String SAG_IS_EDGE_CLOUD_ALIAS = "SAG_IS_EDGE_CLOUD_ALIAS";
	public static final String WM_IS_CLOUD_EDGE_CLOUD_ALIAS = "WM_IS_CLOUD_EDGE_CLOUD_ALIAS";
	public static final String SAG_IS_CLOUD_REGISTER_URL = "SAG_IS_CLOUD_REGISTER_URL";
	public static final String WM_IS_CLOUD_REGISTER_URL = "WM_IS_CLOUD_REGISTER_URL";
	
	private static final Logger rootLogger = LogManager.getRootLogger();
	/**
	 * Built once during class initialization, after rootLogger, which composeEnvName needs if the
	 * host name lookup fails.
	 */
	private static final String envName = composeEnvName();
	private static boolean isLogFormatJSON;
	private static boolean isLAASLogShortKeys;
	
	private ISServerLoggerHandler(String[] args) {
		// Instance construction sets static fields, so every caller of log sees these values.
		isLogFormatJSON = Config.isLogFormatJSON(args);
		isLAASLogShortKeys = Config.getBooleanProperty(false, "watt.server.log.shortkey");
	}

	/**
	 * Only the first call creates the instance; the arguments of later calls are ignored.
	 */
	public synchronized static void initialize(String[] args) {
		if (INSTANCE == null) {
			INSTANCE = new ISServerLoggerHandler(args);
		}
	}

	public static ISServerLoggerHandler getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("ISServerLoggerHandler not initialized. Must be initialized from Server.run()");
		}
		return INSTANCE;
	}

	public static void log(int severity, String logger, Map<String, Object> optionalProperties, String message, Throwable exception) {
		// getLoggerConfig returns the nearest configured ancestor, and the root config is named
		// "". With a config "com.x", the logger "com.x.Y" counts as explicitly defined; with no
		// matching config the root is found and it does not.
		final LoggerContext context = (LoggerContext) LogManager.getContext(false);
		final Configuration config = context.getConfiguration();
		LoggerConfig loggerConfig = config.getLoggerConfig(logger);
		boolean isExplicitlyDefined = !loggerConfig.getName().equals("") && logger.contains(loggerConfig.getName());
		// The copy leaves the caller's map unchanged and keeps insertion order; optionalProperties
		// must not be null. envname, logger, level and id always overwrite caller values, while
		// file defaults to "server.log" only when absent.
		final Map<String, Object> modifiableProps = new LinkedHashMap<>(optionalProperties);
		modifiableProps.put("envname", envName);
		modifiableProps.put("logger", logger);
		modifiableProps.put("level", LevelTranslator.findLog4jLevel(severity).toString());
		if (!modifiableProps.containsKey("file")) {
			modifiableProps.put("file", "server.log");
		}
		modifiableProps.put("id", "PIE");
		
		// Loggers whose name contains "SSLSessionLogger" always take the JSON route, even when
		// JSON format is off.
		if (isLogFormatJSON || logger.contains("SSLSessionLogger")) {
			Message event = new ISLog4jMessageImpl(logSetting, true, logger, message, exception, modifiableProps, isLAASLogShortKeys);
			LogManager.getLogger(IS_COMMON_LOGGER_NAME).log(LevelTranslator.findLog4jLevel(severity), event);
		} else {
			if (isExplicitlyDefined && !IS_COMMON_LOGGER_NAME.equals(logger)) {						
				// These entries come from the caller's original map, not modifiableProps. Null
				// values are dropped and other values are stored as their toString, and all of
				// them are removed again after the single log call.
				ThreadContext.put("envname", envName);
				ThreadContext.putAll(optionalProperties.entrySet().stream()
		                .filter(entry -> entry.getValue() != null)
		                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().toString())));
				LogManager.getLogger(logger).log(LevelTranslator.findLog4jLevel(severity), message, exception);
				ThreadContext.remove("envname");
				ThreadContext.removeAll(optionalProperties.keySet());
			} else {
				// This route always uses the legacy text shape, whatever the layout setting.
				Message event = new ISLog4jMessageImpl(message, exception);
				LogManager.getLogger(IS_COMMON_LOGGER_NAME).log(LevelTranslator.findLog4jLevel(severity), event);
			}
		}
	}
	
	/**
	 * Non-null values are collected in a fixed order (account, tenant, register URLs, edge
	 * aliases, host), blank ones are dropped, and the rest are joined with "_". ACCOUNT_ID "a1"
	 * and host "h" give "a1_h", and a failed host lookup contributes "UNKNOWN".
	 */
	private static String composeEnvName() {
		String hostName = "UNKNOWN";
		try {
			hostName = Config.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			rootLogger.error("Failed to get hostname", e);
		}
		
		List<String> envNames = new ArrayList<>();
		addIfNotNull(envNames, System.getenv(ENV_ACCOUNT_ID));
		addIfNotNull(envNames, System.getenv(ENV_TENANT_ID));
		addIfNotNull(envNames, System.getenv(SAG_IS_CLOUD_REGISTER_URL));
		addIfNotNull(envNames, System.getenv(WM_IS_CLOUD_REGISTER_URL));
		addIfNotNull(envNames, System.getenv(SAG_IS_EDGE_CLOUD_ALIAS));
		addIfNotNull(envNames, System.getenv(WM_IS_CLOUD_EDGE_CLOUD_ALIAS));
		addIfNotNull(envNames, hostName);
		
		return envNames.stream()
                .filter(s -> s != null && !s.trim().isEmpty())
                .collect(Collectors.joining("_"));
	}
		
	private static void addIfNotNull(List<String> list, String value) {
	    if (value != null) {
	        list.add(value);
	    }
	}

}
