package com.talrero.is.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A simple logging class for debugging purposes. It logs messages to the
 * specified File, optionally rotating the file at specified intervals.
 * 
 * Optionally, logs can be echoed to the specified System.out or System.err.
 * Messages can be prefixed with a specified String, as well as timestamps and
 * thread ID. If a thread indicates a stack trace should be logged, that can be
 * done as well.
 * 
 */
public final class DebugLogger {

	private PrintWriter writer;
	private PrintStream echo;
	private String prefix;
	private boolean useTimestamp = true;
	private boolean useThread = true;
	private FileRotator rotator;

	/** The loggers whose rotation thread runs, closed by closeRotating at server shutdown. */
	private static final Set<DebugLogger> rotating = ConcurrentHashMap.newKeySet();

	/**
	 * Guards writer while the rotator swaps files. log takes it only when rotation is active, and
	 * close always does.
	 */
	protected Object rotationLock = new Object();

	/**
	 * Creates a DebugLogger for the given File, written in UTF-8.
	 * 
	 * @param file
	 *            the File to log to
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 */
	public DebugLogger(File file) throws FileNotFoundException, UnsupportedEncodingException {
		// Written in UTF-8. The rotating constructor uses the platform default charset instead.
		writer = new PrintWriter(file, "UTF8");
	}

	/**
	 * Creates a DebugLogger for the given File with rotation of the File
	 * specified.
	 * 
	 * @param file
	 *            the File to log to
	 * @param rotationMinutes
	 *            the interval in minutes for rotating the logged to files
	 * @throws FileNotFoundException
	 */
	public DebugLogger(File file, long rotationMinutes) throws FileNotFoundException {
		writer = new PrintWriter(file);
		rotator = new FileRotator(file, rotationMinutes);
		// The rotation thread starts at once and loops until interrupted, which close does.
		rotator.start();
		rotating.add(this);
	}

	/**
	 * Closes every logger that rotates its file, stopping its rotation thread.
	 */
	public static void closeRotating() {
		for (DebugLogger logger : rotating) {
			logger.close();
		}
	}

	/**
	 * Creates a DebugLogger that outputs messages for debugging purpose.
	 * 
	 * @param file
	 *            - to which messages will be written
	 * @return DebugLogger or <b>null</b>
	 */
	public static DebugLogger unsafeGetDebugLogger(File file) {
		// Both open failures collapse into null, so callers must check the result.
		try {
			return new DebugLogger(file);
		}
		catch (FileNotFoundException | UnsupportedEncodingException fnf) {
		}
		return null;
	}

	/**
	 * Logs the message to the specified file.
	 * 
	 * @param msg
	 *            - a String message to log.
	 */
	public void log(String msg) {
		log(msg, false);
	}

	/**
	 * Logs the message to the specified file.
	 * 
	 * @param msg
	 *            - a String message to log
	 * @param printStackTrace
	 *            - a boolean whether stack trace should be logged
	 */
	public void log(String msg, boolean printStackTrace) {
		// Integer.MAX_VALUE means the whole stack is written.
		log(msg, printStackTrace, Integer.MAX_VALUE);
	}

	/**
	 * Logs the specified message and optionally the stack trace to the
	 * specified file.
	 * 
	 * @param msg
	 *            - a String message to log
	 * @param printStackTrace
	 *            - a boolean whether stack trace should be logged
	 * @param stackDepth
	 *            the number of frames in the stack to be logged
	 */
	public void log(String msg, boolean printStackTrace, int stackDepth) {
		StringBuilder sb = new StringBuilder();

		if (prefix != null)
			sb.append(prefix).append(' ');

		if (useTimestamp)
			sb.append(new Timestamp(System.currentTimeMillis()).toString()).append(' ');

		if (useThread)
			sb.append(Thread.currentThread().getId()).append(' ');

		// Each header piece ends with a space, and the last one becomes ": ". With prefix "X",
		// thread 12 and no timestamp, the line reads "X 12: msg".
		if (prefix != null || useTimestamp || useThread) {
			sb.setLength(sb.length() - 1);
			sb.append(": ");
		}

		sb.append(msg);

		// The echo stream receives the line before the file does.
		if (echo != null) {
			echo.println(sb.toString());
		}

		String st = printStackTrace ? getStackTrace(stackDepth) : null;

		// The lock is needed only with a rotator, since only the rotator replaces writer from
		// another thread.
		if (rotator != null) {
			synchronized (rotationLock) {
				print(sb.toString(), st);
			}
		} else {
			print(sb.toString(), st);
		}

		if (st != null && echo != null)
			echo.println(st);
	}

	private void print(String line, String st) {
		if (writer == null)
			return;
		writer.println(line);
		if (st != null)
			writer.println(st);
		// Flushed after every message so the file stays current if the process stops.
		writer.flush();
	}

	/**
	 * Skips the first frame (this method), then writes at most max frames, starting with log's own
	 * frames. A max of 0 or less writes none.
	 */
	private String getStackTrace(int max) {
		int i = 0;
		StringBuilder sb = new StringBuilder();
		Exception e = new Exception();
		e.fillInStackTrace();
		String sep = System.getProperty("line.separator");
		for (StackTraceElement ste : e.getStackTrace()) {
			if (++i > 1) // skip top item
				sb.append("    at ").append(ste.toString()).append(sep);

			if (i > max)
				break;
		}
		return sb.toString();
	}

	/**
	 * Returns the log prefix being used.
	 * 
	 * @return String - the log prefix
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * Sets the log prefix to be used.
	 * 
	 * @param prefix
	 *            - a String prpefix to be used.
	 */
	public void setPrefix(String prefix) {
		// An empty prefix is stored as null so the header check treats it as absent.
		if (prefix == null || prefix.isEmpty()) {
			this.prefix = null;
		} else {
			this.prefix = prefix;
		}
	}

	/**
	 * Indicates whether the logger prints timestamps.
	 * 
	 * @return boolean - whether the logger prints timestamps
	 */
	public boolean useTimestamp() {
		return useTimestamp;
	}

	/**
	 * Tells the DebugLogger whether or not to print timestamps.
	 * 
	 * @param useTimestamp
	 *            a boolean as to whether or not timestamps should be printed to
	 *            the log.
	 */
	public void setUseTimestamp(boolean useTimestamp) {
		this.useTimestamp = useTimestamp;
	}

	/**
	 * Indicates whether the logger prints thread IDs.
	 * 
	 * @return boolean - whether the logger prints thread IDs.
	 */
	public boolean useThread() {
		return useThread;
	}

	/**
	 * Tells the DebugLogger whether or not to print thread IDs.
	 * 
	 * @param useThread
	 *            a boolean as to whether or not thread IDs should be printed to
	 *            the log.
	 */
	public void setUseThread(boolean useThread) {
		this.useThread = useThread;
	}

	/**
	 * Returns the the echo stream being used.
	 * 
	 * @return PrintStream - the echo stream being used
	 */
	public PrintStream getEcho() {
		return echo;
	}

	/**
	 * Sets the echo stream to one of System.out or System.err. If null, then
	 * no echoing will be done.
	 * 
	 * @param echo
	 *            - a PrintStream pointing to System.out, System.err or null.
	 */
	public void setEcho(PrintStream echo) {
		this.echo = echo;
	}

	/**
	 * Closes the DebugLogger.
	 */
	public void close() {
		// The rotator closes the writer itself while rotating; it is stopped only from outside.
		if (rotator != null && Thread.currentThread() != rotator) {
			rotator.interrupt();
			rotating.remove(this);
		}
		if (writer != null) {
			// Runs under the lock so a write in progress finishes first. The rotator calls this
			// while already holding the same lock, which Java lets it re-enter.
			synchronized (rotationLock) {
				writer.close();
			}

			writer = null;
		}
	}

	protected class FileRotator extends Thread {

		File file;
		long interval;
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		FileRotator(File file, long rotationMinutes) {
			this.file = file;
			// Minutes converted to milliseconds: 15 gives 900000.
			this.interval = rotationMinutes * 1000 * 60;
		}

		@Override
		public void run() {
			try {
				while (true) {
					Thread.sleep(interval);

					String newName = getNewFilename();

					String dirName = file.getParent();
					String fileName = file.getName();
					// Close, rename and reopen happen under one lock, so no log line reaches a
					// closed or renamed file.
					synchronized (rotationLock) {
						DebugLogger.this.close();
						File newFile = new File(dirName, newName);
						boolean renamed = file.renameTo(newFile);

						file = new File(dirName, fileName);
						// Opens a fresh file under the original name. The previous contents now
						// sit under the timestamped name; if the rename failed, the file is
						// appended to instead.
						try {
							writer = renamed ? new PrintWriter(file)
									: new PrintWriter(new FileOutputStream(file, true));
						} catch (FileNotFoundException fnfe) {
							log("DebugLogger$FileRotator.run(): " + fnfe.getLocalizedMessage());
							fnfe.printStackTrace();
						}
					}
				}
			} catch (InterruptedException ie) {
				// fall through to death ...
			}
		}

		/**
		 * "debug.log" becomes "debug_" plus a yyyyMMddHHmmss stamp plus ".log". A name with no
		 * dot, or with several dots such as "a.b.log", gets the stamp appended at the end.
		 * dateFormat is used only from the rotator thread.
		 */
		private String getNewFilename() {
			// determine new file name
			String[] nameArray = file.getName().split("\\.");
			String timestamp = dateFormat.format(new Date());
			String newName;
			if (nameArray.length == 2) // xx.ext
				newName = nameArray[0] + "_" + timestamp + "." + nameArray[1];
			// xx_timestamp.ext
			else
				// xx
				newName = file.getName() + "_" + timestamp; // xx_timestamp
			return newName;
		}

	}

}
