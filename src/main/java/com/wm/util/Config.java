package com.wm.util;

import com.wm.data.IDataUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The server settings: the loaded server properties, then the JVM's system properties. Forms
 * that take a default have it as their first argument.
 */
public class Config {

	private static ServerProperties props = null;

	private Config() {
	}

	/**
	 * Makes the given properties (the loaded server.cnf) the settings served.
	 */
	public static synchronized void setProperties(ServerProperties properties) {
		props = properties;
	}

	/**
	 * The properties served, created empty when none were loaded.
	 */
	private static synchronized ServerProperties getProperties() {
		if (props == null) {
			props = new ServerProperties();
		}
		return props;
	}

	/**
	 * The setting, or the system property of that name; null when neither is set.
	 */
	public static String getProperty(String key) {
		ServerProperties p = props;
		String val = p == null ? null : p.getProperty(key);
		return val != null ? val : System.getProperty(key);
	}

	public static String getProperty(String dflt, String key) {
		String val = getProperty(key);
		return val == null ? dflt : val;
	}

	/**
	 * "true" or "false" in any case; any other value, or none, gives dflt.
	 */
	public static boolean getBooleanProperty(boolean dflt, String key) {
		String val = getProperty(key);
		if (val != null) {
			val = val.trim();
			if ("true".equalsIgnoreCase(val)) {
				return true;
			}
			if ("false".equalsIgnoreCase(val)) {
				return false;
			}
		}
		return dflt;
	}

	/**
	 * The setting as an int; a missing or unparsable value gives dflt.
	 */
	public static int getIntProperty(int dflt, String key) {
		return IDataUtil.toInt(getProperty(key), dflt);
	}

	/**
	 * As getIntProperty, but a value below 1 also gives dflt.
	 */
	public static int getPositiveIntProperty(int dflt, String key) {
		int val = getIntProperty(dflt, key);
		return val > 0 ? val : dflt;
	}

	/**
	 * Sets a server setting; a null value removes it.
	 */
	public static void setProperty(String key, String value) {
		if (value == null) {
			getProperties().remove(key);
		} else {
			getProperties().setProperty(key, value);
		}
	}

	/**
	 * True when the start arguments send the log to the console: "-log none", "-log -" or
	 * "-log both".
	 */
	public static boolean logToConsole(String[] args) {
		String dest = getArgument(args, "-log");
		return "none".equals(dest) || "-".equals(dest) || "both".equals(dest);
	}

	/**
	 * True when the start arguments ask for JSON log lines: "-logFormat json".
	 */
	public static boolean isLogFormatJSON(String[] args) {
		return "json".equalsIgnoreCase(getArgument(args, "-logFormat"));
	}

	public static InetAddress getLocalHost() throws UnknownHostException {
		return InetAddress.getLocalHost();
	}

	/**
	 * The value after the first occurrence of option, or null.
	 */
	private static String getArgument(String[] args, String option) {
		if (args == null) {
			return null;
		}
		for (int i = 0; i < args.length; i++) {
			if (option.equals(args[i])) {
				return i + 1 < args.length ? args[i + 1] : null;
			}
		}
		return null;
	}
}
