package com.talrero.is.dynamicvariables;

import com.talrero.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.talrero.is.util.DebugLogger;
import com.wm.app.log.impl.common.log4j.ISServerLoggerHandler;
import com.wm.util.Config;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Writes numbered bundle messages to the log file, the console or the JSON console handler. All
 * state is static and is set up by init.
 */
public class DynamicVariablesLogger
{

	private static final String DYNAMIC_VARIABLES_FAC = "ISS.0028";

	private static final String LOG_FILENAME = "configurationvariables.log";

	private static final String LOG_DEBUG_VAR = "SAG_IS_CONFIG_VARIABLES_DEBUG";

	// Logging bundle message resource bundle
	private static final ResourceBundle bundle = new DynamicVariablesMsgBundle();

	private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss z";

	/**
	 * Indexed by severity 0 to 5; any other severity throws ArrayIndexOutOfBoundsException in
	 * getSeverity.
	 */
	private static final String[] LEVELSUFFIX =
	{ "C", // Critical
			"E", // Error
			"W", // Warning
			"I", // Info
			"D", // Debug
			"V" }; // Verbose

	/**
	 * -1 means the variable has not been read yet; 1 enables debug messages and 0 disables them.
	 */
	private static int logDebug = -1;

	// How to send the log data, determined from the -log argument passed in
	// which defaults to file only
	private static LoggingDestination logDestination;

	private static DebugLogger fileLogger;

	////////////////////////////////////////////////////////////////////////////////
	// Types and values
	////////////////////////////////////////////////////////////////////////////////
	private static enum LoggingDestination
	{
		FILE_ONLY,

		CONSOLE_ONLY,

		FILE_AND_CONSOLE
	}

	////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	////////////////////////////////////////////////////////////////////////////////

	private static final Map<String, Object> dynamicVariables = new HashMap<String, Object>();
	private static boolean logJSONtoConsole;

	// ---------------------------------------------------
	public static void init(File logDir, String[] args)
	{
		// Determine the destination of the logging. We choose file, console or both
		logDestination = getLoggingDestination(args);

		// Context handed over with every JSON console record; it stays empty until init runs.
		dynamicVariables.put("file", LOG_FILENAME);

		// When set, JSON console output replaces the file and console paths in log entirely.
		logJSONtoConsole = Config.logToConsole(args) && Config.isLogFormatJSON(args);

		// Set up the file logger if needed
		if (logDestination == LoggingDestination.FILE_ONLY || logDestination == LoggingDestination.FILE_AND_CONSOLE)
		{
			final File logFile = new File(logDir, LOG_FILENAME);

			// Create the file if it does not exist yet
			try
			{
				// An existing file is left as it is, so the return value does not matter.
				logFile.createNewFile();

				fileLogger = new DebugLogger(logFile);
				fileLogger.setUseThread(false);
				fileLogger.setUseTimestamp(false); // the timestamp is added as part of the log record
				if (logDestination == LoggingDestination.FILE_AND_CONSOLE)
				{
					fileLogger.setEcho(System.out);
				}
			}
			catch (IOException | SecurityException e)
			{
				// Could not create file so just log to console and output this error
				fileLogger = null;
				// After this failure every record goes to standard output.
				logDestination = LoggingDestination.CONSOLE_ONLY;
				final String msg = DynamicVariablesHelper.getMessage(14, (Object[]) null);

				System.out.println(msg);
				e.printStackTrace();
			}
		}
	}

	// ---------------------------------------------------
	/**
	 * Get the logfile name.
	 *
	 * @return String - the logfile name (without parent directory)
	 */
	public static String getLogFilename()
	{
		return LOG_FILENAME;
	}

	///////////////////////////////////////////////////////////
	public static void stop()
	{
		// Stop logging to the file by closing and dropping the file logger
		if (fileLogger != null)
		{
			fileLogger.close();
		}
		fileLogger = null;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Private Methods
	////////////////////////////////////////////////////////////////////////////////
	// ---------------------------------------------------
	/**
	 * Get the destination of any logging that takes place based on the -log startup argument.
	 *
	 * Valid options are: none or - (console only), both (file and console).
	 *
	 * If this option isn't set, logging is only sent to the file.
	 *
	 * @param args Startup parameters
	 *
	 * @return LoggingDestination - where any log info will be sent to
	 */
	private static LoggingDestination getLoggingDestination(String[] args)
	{
		// Default to file logging only since this is always available
		LoggingDestination option = LoggingDestination.FILE_ONLY;
		// Only the first "-log" counts. A following value other than "none", "-" or "both", or no
		// value at all, keeps FILE_ONLY; "-log both" gives FILE_AND_CONSOLE.
		final int max = args.length;
		for (int i = 0; i < max; i++)
		{
			if (!"-log".equals(args[i]))
			{
				continue;
			}
			if (++i < max)
			{
				// We have an argument, see what type
				if ("none".equals(args[i]) || "-".equals(args[i]))
				{
					// There are two ways to indicate that logging should only go to the console.
					option = LoggingDestination.CONSOLE_ONLY;
				}
				else if ("both".equals(args[i]))
				{
					option = LoggingDestination.FILE_AND_CONSOLE;
				}
			}
			break;
		}
		return option;
	}

	/**
	 * Always log a critical message.
	 *
	 * @param msgNum - the message number for message properties
	 */
	public static void logCritical(int msgNum)
	{
		// The null reaches MessageFormat as a null argument array, so placeholders such as {0} are
		// printed literally.
		log(msgNum, 0, null);
	}

	/**
	 * Always log a critical message, with parameters.
	 *
	 * @param msgNum - the message number for message properties
	 * @param args   - any substitution for the parameters in the message string
	 */
	public static void logCritical(int msgNum, Object... args)
	{
		log(msgNum, 0, args);
	}

	/**
	 * Always log a critical message, with a single parameter.
	 *
	 * @param msgNum - the message number for message properties
	 * @param arg1   - substitution for the parameters in the message string
	 */
	public static void logCritical(int msgNum, Object arg1)
	{
		// Declared with a plain Object parameter, so a one-argument call like logError(47, key)
		// binds here rather than to the varargs form.
		log(msgNum, 0, arg1);
	}

	/**
	 * Always log an error message.
	 *
	 * @param msgNum - the message number for message properties
	 */
	public static void logError(int msgNum)
	{
		log(msgNum, 1, null);
	}

	/**
	 * Always log an error message, with parameters.
	 *
	 * @param msgNum - the message number for message properties
	 * @param args   - any substitution for the parameters in the message string
	 */
	public static void logError(int msgNum, Object... args)
	{
		log(msgNum, 1, args);
	}

	/**
	 * Always log an error message, with a single parameter.
	 *
	 * @param msgNum - the message number for message properties
	 * @param arg1   - substitution for the parameters in the message string
	 */
	public static void logError(int msgNum, Object arg1)
	{
		log(msgNum, 1, arg1);
	}

	/**
	 * Always log a warning message.
	 *
	 * @param msgNum - the message number for message properties
	 */
	public static void logWarning(int msgNum)
	{
		log(msgNum, 2, null);
	}

	/**
	 * Always log a warning message, with parameters.
	 *
	 * @param msgNum - the message number for message properties
	 * @param args   - any substitution for the parameters in the message string
	 */
	public static void logWarning(int msgNum, Object... args)
	{
		log(msgNum, 2, args);
	}

	/**
	 * Always log a warning message, with a single parameter.
	 *
	 * @param msgNum - the message number for message properties
	 * @param arg1   - substitution for the parameters in the message string
	 */
	public static void logWarning(int msgNum, Object arg1)
	{
		log(msgNum, 2, arg1);
	}

	/**
	 * Log an informational message.
	 *
	 * @param msgNum - the message number for message properties
	 */
	public static void logInfo(int msgNum)
	{
		log(msgNum, 3, null);
	}

	/**
	 * Log an informational message, with parameters.
	 *
	 * @param msgNum - the message number for message properties
	 * @param args   - any substitution for the parameters in the message string
	 */
	public static void logInfo(int msgNum, Object... args)
	{
		log(msgNum, 3, args);
	}

	/**
	 * Log an informational message, with a single parameter.
	 *
	 * @param msgNum - the message number for message properties
	 * @param arg1   - substitution for the parameters in the message string
	 */
	public static void logInfo(int msgNum, Object arg1)
	{
		log(msgNum, 3, arg1);
	}

	/**
	 * Log a debug message. Only logged when debug logging is enabled.
	 *
	 * @param msgNum - the message number for message properties
	 * @param arg1   - substitution for the parameters in the message string
	 */
	public static void logDebug(int msgNum, Object arg1)
	{
		log(msgNum, 4, arg1);
	}

	/**
	 * Log a debug message. Only logged when debug logging is enabled.
	 *
	 * @param msgNum - the message number for message properties
	 * @param arg1   - any substitution for the parameters in the message string
	 */
	public static void logDebug(int msgNum, Object... arg1)
	{
		log(msgNum, 4, arg1);
	}

	/**
	 * All log messages are sent through this one function. Debug messages are only sent if debug logging is enabled.
	 * The message is sent to the JSON console logger, the console or the log file, depending on the configuration.
	 *
	 * @param msgNum   - the message number for message lookup from the message property list
	 * @param severity - the severity of the message: 0 critical, 1 error, 2 warning, 3 info, 4 debug
	 * @param args     - any substitution for the parameters in the error string
	 */
	public static void log(int msgNum, int severity, Object... args)
	{
		// If debugging is off and this is debug, leave now
		if ((severity > 3) && (!logDebugMessages()))
		{
			return;
		}
		final StringBuilder str = new StringBuilder();
		// A new SimpleDateFormat on each call, since that class keeps mutable state and must not
		// be shared across threads.
		final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);

		// Write the facility and the message number
		str.append(" [").append(DYNAMIC_VARIABLES_FAC).append('.');

		// Message numbers are always 4 digits
		final String msgNum2 = "0000" + msgNum;
		// Example: msgNum 47 at severity 1 gives " [ISS.0028.0047E] "; numbers above 9999 keep
		// only their last four digits.
		str.append(msgNum2.substring(msgNum2.length() - 4)).append(getSeverity(severity)).append("] ");

		// A number missing from the bundle throws MissingResourceException.
		String message = bundle.getString(Integer.toString(msgNum));

		// If parameters were passed, sub them in
		message = MessageFormat.format(message, args);

		str.append(message);

		if (logJSONtoConsole)
		{
			// No timestamp is added on this path; the raw severity number goes to the handler.
			ISServerLoggerHandler.log(severity, DynamicVariablesLogger.class.getName(), dynamicVariables, str.toString(), null);
		}
		else
		{
			// Prefix the record with the timestamp
			str.insert(0, dateFormat.format(new Date()));

			// Before init and after stop there is no file logger, so records go to standard
			// output.
			if (logDestination == LoggingDestination.CONSOLE_ONLY)
			{
				System.out.println(str);
			}
			else if (fileLogger != null)
			{
				fileLogger.log(str.toString());
			}
			else
			{
				System.out.println(str);
			}
		}

	}

	////////////////////////////////////////////////////////////////////////////////
	// Utility methods
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns true if we should log debug messages, false if not.
	 *
	 * These messages are only logged if the debug environment variable is set to true.
	 *
	 */
	private static boolean logDebugMessages()
	{
		// Calculate the debug value once
		if (logDebug == -1)
		{
			// Read on the first debug-level call only; later changes to the variable have no
			// effect.
			if ("true".equalsIgnoreCase(System.getenv(LOG_DEBUG_VAR)))
			{
				logDebug = 1;
			}
			else
			{
				logDebug = 0;
			}
		}
		return (logDebug == 1);
	}

	/**
	 * Get the logging suffix based on the logging level passed in.
	 *
	 * @param level
	 *
	 * @return - the log level in char form
	 */
	private static String getSeverity(int level)
	{
		return LEVELSUFFIX[level];
	}

	// ---------------------------------------------------
	/**
	 * Get the log message resources.
	 *
	 * @return the log message resource bundle
	 */
	public static ResourceBundle getBundle()
	{
		return bundle;
	}
}
