package com.wm.util;

import com.wm.app.log.impl.sc.LevelTranslator;
import com.wm.app.log.impl.sc.SCLogConsumer;
import com.wm.app.log.impl.sc.SCLogUtil;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.i18n.MessageFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * The server journal. A message is given by its code and facility; its text is the bundle entry
 * "facility.code" of the facility's bundle, formatted with the arguments, and it is written
 * through the log4j2 logger of the facility, e.g. IS.SERVER.ISS.0001, prefixed with its id, e.g.
 * [ISS.0001.0012E].
 * <p>
 * Levels: 0 critical, 1 error, 2 warning, 3 info, 4 debug, 5 and above verbose (log4j2 FATAL,
 * ERROR, WARN, INFO, DEBUG, TRACE). A debug-plus level below 5 logs at debug.
 * <p>
 * An argument that is an Object[] gives all substitutions; a Throwable gives its text and is
 * logged with its stack trace.
 */
public class JournalLogger {

	/** The directory that holds loggers.cnf. */
	public static File _configDir = new File("config");

	private static final String SERVER_LOGGER = "IS";

	private static final char[] LEVEL_SUFFIX = {'C', 'E', 'W', 'I', 'D', 'V'};

	/** Component code to description. */
	private static final Hashtable<String, String> components = new Hashtable<String, String>();
	/** Component code to its facilities (four-digit code to description). */
	private static final Hashtable<String, Hashtable<String, String>> componentFacilities = new Hashtable<String, Hashtable<String, String>>();
	/** Component code to the name of its facility bundle. */
	private static final Hashtable<String, String> componentBundles = new Hashtable<String, String>();
	/** Component code to its listener and the levels last reported to it. */
	private static final Hashtable<String, IData> levelChangeListeners = new Hashtable<String, IData>();

	private static final Map<Integer, Facility> facilities = new ConcurrentHashMap<Integer, Facility>();

	/** Lets through the events that the saved logger levels allow. */
	private static final SCLogConsumer scLogConsumer = new SCLogConsumer();

	private JournalLogger() {
	}

	/**
	 * Sets the directory of loggers.cnf, applies the logger levels saved there and loads the
	 * facility descriptions.
	 */
	public static void init(File configDir) {
		_configDir = configDir;
		FacilityInfo.initFacilityDescriptions();
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(new File(configDir, "loggers.cnf"))) {
			props.load(in);
		} catch (IOException ioe) {
			// no saved levels
		}
		for (String name : props.stringPropertyNames()) {
			SCLogUtil.updateLevel(SERVER_LOGGER + "." + name, props.getProperty(name), true);
			scLogConsumer.setFilter(name, Level.toLevel(props.getProperty(name)));
		}
	}

	/**
	 * Puts the logger settings (Components, DebugLevel) into out, with descriptions in the given
	 * locale.
	 */
	public static void getLoggerSettings(Values out, Locale locale) {
		FacilityInfo.getSettings(out, locale);
	}

	/**
	 * Applies new logger settings (watt.debug.level; with logSettings, facilityList or facility
	 * entries "key=level"), saves them to loggers.cnf and tells the level-change listeners.
	 */
	public static void setLoggerSettings(Values in) {
		FacilityInfo.setSettings(in, scLogConsumer);
	}

	/*-------------------------------------------------------------
	 * Registries
	 *------------------------------------------------------------*/
	public static Hashtable getComponents() {
		return components;
	}

	public static Hashtable getComponentFacilities() {
		return componentFacilities;
	}

	public static Hashtable getComponentBundles() {
		return componentBundles;
	}

	public static Hashtable<String, IData> getLevelChangeListeners() {
		return levelChangeListeners;
	}

	/**
	 * Registers the listener of a registered component; it is told of the changes of the levels
	 * shown for that component from now on.
	 */
	public static void registerLevelChangeListener(String compCode, ILogLevelChangeListener listener) {
		Values settings = new Values();
		FacilityInfo.getSettings(settings, Locale.getDefault());
		String[] facCodes = new String[0];
		String[] levels = new String[0];
		String compLevel = null;
		for (Values comp : (Values[]) settings.get("Components")) {
			if (compCode.equalsIgnoreCase(comp.getString("CompCode"))) {
				Values[] facs = (Values[]) comp.get("Facs");
				facCodes = new String[facs.length];
				levels = new String[facs.length];
				for (int i = 0; i < facs.length; i++) {
					facCodes[i] = facs[i].getString("FacCode");
					levels[i] = facs[i].getString("Threshold");
				}
				compLevel = comp.getString("Threshold");
				break;
			}
		}
		IData data = IDataFactory.create();
		ValuesEmulator.put(data, "listener", listener);
		ValuesEmulator.put(data, "facCodes", facCodes);
		ValuesEmulator.put(data, "oldFacLevels", levels);
		ValuesEmulator.put(data, "oldCompLevel", compLevel);
		levelChangeListeners.put(compCode, data);
	}

	/**
	 * The product code of a facility, e.g. ISS; "" when the facility is unknown.
	 */
	public static String getComponentId(int facility) {
		Facility f = facility(facility);
		return f.prodId == null ? "" : f.prodId;
	}

	/*-------------------------------------------------------------
	 * Levels
	 *------------------------------------------------------------*/
	/**
	 * Sets the level of the server logger IS.
	 */
	public static void setLevel(Level level) {
		Configurator.setLevel(SERVER_LOGGER, level);
	}

	/**
	 * The level for a name such as "Debug", or for a journal level number; unknown names give
	 * INFO.
	 */
	public static Level getLogLevel(String name) {
		try {
			return LevelTranslator.findLog4jLevel(Integer.parseInt(name.trim()));
		} catch (NumberFormatException nfe) {
			return Level.toLevel(name.trim(), Level.INFO);
		}
	}

	public static boolean isLogEnabled(int msgId, int facility, int level) {
		return enabled(facility, level);
	}

	public static boolean isLogEnabledDebugPlus(int level, int msgId, int facility) {
		return enabled(facility, debugPlus(level));
	}

	/*-------------------------------------------------------------
	 * Logging
	 *------------------------------------------------------------*/
	public static void log(int msgId, int facility, Throwable t) {
		write(1, msgId, facility, t, null);
	}

	public static void log(int msgId, int facility, int level, Object arg) {
		write(level, msgId, facility, arg, null);
	}

	public static void log(int msgId, int facility, int level, Object arg1, Object arg2) {
		write(level, msgId, facility, arg1, arg2);
	}

	public static void logCritical(int msgId, int facility) {
		write(0, msgId, facility, null, null);
	}

	public static void logCritical(int msgId, int facility, Object arg) {
		write(0, msgId, facility, arg, null);
	}

	public static void logError(int msgId, int facility) {
		write(1, msgId, facility, null, null);
	}

	public static void logError(int msgId, int facility, Object arg) {
		write(1, msgId, facility, arg, null);
	}

	public static void logError(int msgId, int facility, Object arg1, Object arg2) {
		write(1, msgId, facility, arg1, arg2);
	}

	public static void logWarning(int msgId, int facility) {
		write(2, msgId, facility, null, null);
	}

	public static void logWarning(int msgId, int facility, Object arg) {
		write(2, msgId, facility, arg, null);
	}

	public static void logWarning(int msgId, int facility, Object arg1, Object arg2) {
		write(2, msgId, facility, arg1, arg2);
	}

	public static void logInfo(int msgId, int facility) {
		write(3, msgId, facility, null, null);
	}

	public static void logInfo(int msgId, int facility, Object arg) {
		write(3, msgId, facility, arg, null);
	}

	public static void logDebug(int msgId, int facility, Object arg) {
		write(4, msgId, facility, arg, null);
	}

	public static void logDebugPlus(int msgId, int facility) {
		write(4, msgId, facility, null, null);
	}

	public static void logDebugPlus(int msgId, int facility, Object arg) {
		write(4, msgId, facility, arg, null);
	}

	public static void logDebugPlus(int level, int msgId, int facility, Object arg) {
		write(debugPlus(level), msgId, facility, arg, null);
	}

	public static void logDebugPlus(int level, int msgId, int facility, Object arg1, Object arg2) {
		write(debugPlus(level), msgId, facility, arg1, arg2);
	}

	/*-------------------------------------------------------------
	 * Internals
	 *------------------------------------------------------------*/
	private static int debugPlus(int level) {
		return Math.max(4, level);
	}

	private static boolean enabled(int facility, int level) {
		Facility f = facility(facility);
		Level lvl = LevelTranslator.findLog4jLevel(level);
		return f.isEnabled() && LogManager.getLogger(f.logger).isEnabled(lvl) && passes(f, lvl);
	}

	/** The consumer's filters are keyed by logger name without the "IS." prefix. */
	private static boolean passes(Facility f, Level lvl) {
		return f.logger.length() <= SERVER_LOGGER.length()
				|| scLogConsumer.isLoggable(f.logger.substring(SERVER_LOGGER.length() + 1), lvl);
	}

	private static void write(int level, int msgId, int facility, Object arg1, Object arg2) {
		Facility f = facility(facility);
		Logger logger = LogManager.getLogger(f.logger);
		Level lvl = LevelTranslator.findLog4jLevel(level);
		if (!f.isEnabled() || !logger.isEnabled(lvl) || !passes(f, lvl)) {
			return;
		}
		Throwable t = arg1 instanceof Throwable ? (Throwable) arg1 : arg2 instanceof Throwable ? (Throwable) arg2 : null;
		Object[] args;
		if (arg1 instanceof Object[] && arg2 == null) {
			args = (Object[]) arg1;
		} else if (arg2 != null) {
			args = new Object[] {arg1, arg2};
		} else {
			args = arg1 == null ? new Object[0] : new Object[] {arg1};
		}
		logger.log(lvl, messageId(f, msgId, facility, level) + " " + text(f, msgId, facility, args), t);
	}

	/**
	 * E.g. [ISS.0001.0012E]; verbose levels give V and the excess over 4, e.g. V2.
	 */
	private static String messageId(Facility f, int msgId, int facility, int level) {
		StringBuilder sb = new StringBuilder("[");
		sb.append(f.prodId == null ? "ISS" : f.prodId).append('.');
		sb.append(String.format("%04d", facility)).append('.');
		sb.append(String.format("%04d", msgId));
		if (level <= 4) {
			sb.append(LEVEL_SUFFIX[Math.max(level, 0)]);
		} else {
			sb.append(LEVEL_SUFFIX[5]).append(level - 4);
		}
		return sb.append(']').toString();
	}

	/**
	 * The bundle text with the arguments; without a bundle entry, the arguments themselves.
	 */
	private static String text(Facility f, int msgId, int facility, Object[] args) {
		if (f.bundle != null) {
			try {
				return new MessageFormatter(ResourceBundle.getBundle(f.bundle)).format(facility, msgId, args);
			} catch (MissingResourceException | IllegalArgumentException e) {
				// fall back to the arguments
			}
		}
		StringBuilder sb = new StringBuilder();
		for (Object arg : args) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(arg instanceof Object[] ? java.util.Arrays.toString((Object[]) arg) : String.valueOf(arg));
		}
		return sb.toString();
	}

	private static Facility facility(int code) {
		return facilities.computeIfAbsent(code, Facility::new);
	}

	/**
	 * A facility's entry in the FacilityInfo table: its logger, bundle and product code. An unused
	 * code logs through the server logger IS.
	 */
	private static final class Facility {
		String logger = SERVER_LOGGER;
		String bundle;
		String prodId;
		FacilityInfo entry;

		Facility(int code) {
			if (FacilityInfo.isValidCode(code)) {
				entry = FacilityInfo.lookup(code);
				logger = SERVER_LOGGER + "." + entry.getLoggerId();
				bundle = entry.getBundleName();
				prodId = entry.getProductId();
			}
		}

		boolean isEnabled() {
			return entry == null || entry.isEnabled();
		}
	}
}
