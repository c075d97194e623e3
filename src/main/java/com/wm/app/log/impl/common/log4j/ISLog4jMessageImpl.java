/*
 * Supplies log4j with a Message whose text is built each time getFormattedMessage is called. In
 * LAAS mode that text is a JSON object, with long or short keys, holding the message, the non-null
 * optional properties, the logger, the timestamp and the thread id. Otherwise it is a single text
 * line in one of two shapes, chosen by whether the setting is "legacy". The timestamp is fixed
 * when the object is built, but the thread id is read from whichever thread formats the message.
 */
package com.wm.app.log.impl.common.log4j;

import com.google.common.base.Strings;
import com.talrero.is.util.IDataMap;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.message.Message;

class ISLog4jMessageImpl implements Message {
	
	/**
	 * Within this class both patterns only mark which text shape composeMessage produces; neither
	 * is parsed or applied here.
	 */
	private static String ALIGNED_G8B_LAYOUT_PATT = "%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX} (tid=%threadId) (%scgLogger{50}) [%scgComp.%scgSubComp.%scgMsgCode{4}] %level: %m %xEx{full}%n";
	private static String DEFAULT_IS_LAYOUT_PATT = "%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX} (tid=%threadId) [%scgComp.%scgSubComp.%scgMsgCode{4}%level{FATAL=C, WARN=W, DEBUG=D, ERROR=E, TRACE=T, INFO=I}] %m %xEx{full}%n";
	/**
	 * XXX prints the zone offset, for example "+02:00" or "Z".
	 */
	private static final DateTimeFormatter dataformat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	private final String loggerName;
	private final String message;
	private final Throwable exception;
	private final Map<String, Object> optionalProperties;
	private final boolean isLAAS;
	private final String currentLayout;
	private final boolean isLassShortKey;
	private final String dateTime;

	public ISLog4jMessageImpl(String logSetting, boolean isLAAS, String loggerName, String message, Throwable exception, Map<String, Object> optionalProperties, boolean isLassShortKey) {
		this.loggerName = loggerName;
		this.message = message;
		this.exception = exception;
		this.optionalProperties = optionalProperties;
		this.isLAAS = isLAAS;
		// Only "legacy", in any letter case, picks the legacy shape; null and every other value
		// pick the aligned one.
		if (logSetting != null && logSetting.equalsIgnoreCase("legacy")) {
			this.currentLayout = DEFAULT_IS_LAYOUT_PATT;
		} else {
			this.currentLayout = ALIGNED_G8B_LAYOUT_PATT;
		}
		this.isLassShortKey = isLassShortKey;
		dateTime = LocalDateTime.now().atZone(ZoneId.systemDefault()).format(dataformat);
	}

	/**
	 * Used for the plain-text route: legacy shape, no logger name, no properties, and never JSON.
	 */
	public ISLog4jMessageImpl(String message, Throwable exception) {
		this.message = message;
		this.exception = exception;
		this.loggerName = null;
		this.optionalProperties = null;
		this.isLAAS = false;
		this.currentLayout = DEFAULT_IS_LAYOUT_PATT;
		this.isLassShortKey = false;
		dateTime = LocalDateTime.now().atZone(ZoneId.systemDefault()).format(dataformat);
	}

	public String getLoggerName() {
		return loggerName;
	}

	public Map<String, Object> getOptionalProperties() {
		return optionalProperties;
	}

	@Override
	public String getFormattedMessage() {
		return composeMessage();
	}

	/**
	 * The whole text comes from getFormattedMessage, so the format is empty and there are no
	 * parameters.
	 */
	@Override
	public String getFormat() {
		return "";
	}

	@Override public Object[] getParameters() {
		return new Object[0];
	}

	@Override public Throwable getThrowable() {
		return this.exception;
	}

	/**
	 * Recomputed on every call, so the thread id reflects the thread that formats the event, not
	 * the one that built it.
	 */
	private String composeMessage() {
		if (isLAAS) {
			return isLassShortKey ? constructShortKeyJsonMessage() : constructJsonMessage();
		} else {
			if (ALIGNED_G8B_LAYOUT_PATT.equals(currentLayout)) {
				// An exception adds only its localized message, not the stack trace, for example
				// "2000-01-01T10:00:00.000Z (tid=42) (my.Logger) hello boom".
				return String.format("%s (tid=%s) (%s) %s %s", dateTime, Thread.currentThread().getId(), loggerName != null ? loggerName : "", message, exception != null ? exception.getLocalizedMessage() : "");
			} else {
				// Same fields as the aligned shape, but the logger name is not wrapped in
				// parentheses; a null logger leaves an empty field between two spaces.
				return String.format("%s (tid=%s) %s %s %s", dateTime, Thread.currentThread().getId(), loggerName != null ? loggerName : "", message, exception != null ? exception.getLocalizedMessage() : "");
			}
		}
	}

	/**
	 * A null or empty message leaves out the "message" key even when an exception is present.
	 * Optional properties with null values are skipped. logger, timestamp and threadId are put
	 * after the properties.
	 */
	private String constructJsonMessage() {
		final IDataMap props = new IDataMap();

		if (!Strings.isNullOrEmpty(message)) {
			if (exception != null) {
				props.put("message", message + " " + exception.getLocalizedMessage());
			} else {
				props.put("message", message);
			}
		}

		if (optionalProperties != null) {
			for (Map.Entry<String, Object> entry : optionalProperties.entrySet()) {
				if (entry.getValue() != null) {
					props.put(entry.getKey(), entry.getValue());
				}
			}
		}
		props.put("logger", loggerName);
		props.put("timestamp", dateTime);
		props.put("threadId", Thread.currentThread().getId());

		ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
		try {
			IDataJSONCoder iDataJsonCoder = new IDataJSONCoder();
			iDataJsonCoder.encode(stream, props.getIData());
		} catch (IOException e) {
			// An encoding failure is reported on the root logger, and whatever bytes were already
			// written, possibly none, are still returned.
			LogManager.getRootLogger().log(Level.ERROR, "Failed to encode IDataMap to JSON", e);
		}
		
		return stream.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The same rules as constructJsonMessage, with the keys m, l, ts and tId in place of message,
	 * logger, timestamp and threadId.
	 */
	private String constructShortKeyJsonMessage() {
		final IDataMap props = new IDataMap();

		if (!Strings.isNullOrEmpty(message)) {
			if (exception != null) {
				props.put("m", message + " " + exception.getLocalizedMessage());
			} else {
				props.put("m", message);
			}
		}

		if (optionalProperties != null) {
			for (Map.Entry<String, Object> entry : optionalProperties.entrySet()) {
				if (entry.getValue() != null) {
					props.put(entry.getKey(), entry.getValue());
				}
			}
		}
		props.put("l", loggerName);
		props.put("ts", dateTime);
		props.put("tId", Thread.currentThread().getId());

		ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
		try {
			IDataJSONCoder iDataJsonCoder = new IDataJSONCoder();
			iDataJsonCoder.encode(stream, props.getIData());
		} catch (IOException e) {
			LogManager.getRootLogger().log(Level.ERROR, "Failed to encode IDataMap to JSON", e);
		}
		
		return stream.toString(StandardCharsets.UTF_8);

	}
	
	Map<String, Object> getProperties() {
		return optionalProperties;	
	}
}
