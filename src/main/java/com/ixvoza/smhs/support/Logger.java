package com.ixvoza.smhs.support;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Logging utility, useful for debug/preproduction builds where you want to
 * control logging application-wide.
 * <ul>
 * <li>Logging can be enabled/disabled with a single static call.</li>
 * <li>&nbsp;</li>
 * <li>Log messages above a configurable level to a log file.</li>
 * <li>&nbsp;</li>
 * <li>Log file can kept below a certain size and dependent on number of lines.</li>
 * <li>&nbsp;</li>
 * <li>Long log strings ar split into smaller (2000 chars) strings to allow the
 * message to be logged to the logcat and log file.
 * <li>&nbsp;</li>
 * <li>Caught exception can be output to the log with full stack.</li>
 * </ul>
 */
public class Logger {

	/** Logging enabled/disabled flag. */
	private static boolean loggingEnabled = false;
	/** Main android tag for debugging. */
	private static String tag = null;
	/** The minimum log level to be logged to the log file. */
	private static int minLevel = -1;
	/** Path to log file. */
	private static String logFilePath = null;
	/** Maximum size for log files in Mb. */
	private static long maxFileMb = 5;
	/** Maximum number of lines allowed in the file. */
	private static long maxLines = 500;

	/**
	 * Determines whether the Logger writes to file and logcat
	 * 
	 * @return true if is logging
	 */
	public static boolean isEnabled() {
		// Holds while enable has been called without a later disable; every log call checks this
		// flag first.
		return loggingEnabled;
	}

	public static String getTag() {
		return tag;
	}

	/** Not used. */
	private Logger() {
	}

	/**
	 * Enable Logger and install the normal uncaught exception handler.
	 * 
	 * @param tag
	 *            tag to be used for logcat logging
	 */
	public static void enable(String tag) {
		Logger.loggingEnabled = true;
		Logger.tag = tag;
		Logger.minLevel = Log.VERBOSE;
		// The tag doubles as the file name, with characters outside letters, digits, "." and "-"
		// replaced by "_". For example, "My App" becomes "My_App.log".
		Logger.logFilePath = Environment.getExternalStorageDirectory() + "/" + tag.replaceAll("[^a-zA-Z0-9.-]", "_") + ".log";
		Logger.maxFileMb = 5;
		Logger.maxLines = 500;
		// Installs the chaining crash handler; disable restores the handler captured when the
		// class loaded.
		Logger.setUncaughtMode(LogMode.NORMAL);
	}

	/**
	 * Disable Logger.
	 */
	public static void disable() {
		Logger.loggingEnabled = false;
		Logger.tag = null;
		Logger.minLevel = -1;
		Logger.logFilePath = null;
		Logger.maxFileMb = 5;
		Logger.maxLines = 500;
		Logger.setUncaughtMode(LogMode.NONE);
	}

	/**
	 * Log INFO level message.
	 * 
	 * @param format
	 *            message format
	 * @param args
	 *            message arguments. If null or length = 0,<br/>
	 *            messages format will not be built. Avoids format
	 *            complications.
	 */
	public static void info(String format, Object... args) {
		logLevel(Log.INFO, format, args);
	}

	/**
	 * Log WARNING level message.
	 * 
	 * @param format
	 *            message format
	 * @param args
	 *            message arguments. If null or length = 0,<br/>
	 *            messages format will not be built. Avoids format
	 *            complications.
	 */
	public static void warn(String format, Object... args) {
		logLevel(Log.WARN, format, args);
	}

	/**
	 * Log ERROR level message.
	 * 
	 * @param format
	 *            message format
	 * @param args
	 *            message arguments. If null or length = 0,<br/>
	 *            messages format will not be built. Avoids format
	 *            complications.
	 */
	public static void error(String format, Object... args) {
		logLevel(Log.ERROR, format, args);
	}

	/**
	 * Log DEBUG level message.
	 * 
	 * @param format
	 *            message format
	 * @param args
	 *            message arguments. If null or length = 0,<br/>
	 *            messages format will not be built. Avoids format
	 *            complications.
	 */
	public static void debug(String format, Object... args) {
		if (highlightDebug) {
			// highlightDebug is never set in this class, so it stays false unless changed
			// elsewhere in the package.
			logLevel(Log.DEBUG, ">>>>>>>>>>>>>>>>>>>>" + format + "<<<<<<<<<<<<<<<<<<<<", args);
		} else {
			logLevel(Log.DEBUG, format, args);
		}
	}

	/**
	 * Log the entire stack of a caught exception to the log.
	 * 
	 * @param throwable
	 *            throwable exception or error
	 */
	public static void logException(Throwable throwable) {
		logExceptionWithMessage(throwable, null);
	}

	/**
	 * Log the entire stack of a caught exception to the log with a
	 * failure/informative message.
	 * 
	 * @param throwable
	 *            throwable exception or error
	 * @param format
	 *            message format
	 * @param args
	 *            message arguments. If null or length = 0,<br/>
	 *            messages format will not be built. Avoids format
	 *            complications.
	 */
	public static void logExceptionWithMessage(Throwable throwable, String format, Object... args) {
		// String.format is skipped when no args are given, so a message containing "%" does not
		// fail in that case.
		String msg = !TextUtils.isEmpty(format) ? (args != null && args.length >= 1 ? String.format(format, args) : format) + "\n" : "";

		msg += throwable.getClass().getName() + (TextUtils.isEmpty(throwable.getMessage()) ? "" : ": " + throwable.getMessage());
		for (StackTraceElement element : throwable.getStackTrace()) {
			msg += "\n\tat " + element.toString();
		}

		Throwable cause = throwable.getCause();
		if (cause != null) {
			// Only one level of cause is included; deeper causes are dropped.
			msg += "\n Caused by: " + cause.getClass().getName() + (TextUtils.isEmpty(cause.getMessage()) ? "" : ": " + cause.getMessage());
			for (StackTraceElement element : cause.getStackTrace()) {
				msg += "\n\tat " + element.toString();
			}
		}

		Logger.error(msg);
	}

	/**
	 * Captured once when the class loads, so this is the handler in place before Logger first
	 * replaced it.
	 */
	static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	private static final Thread.UncaughtExceptionHandler silentHandler = new CrashExitHandler();

	private static final Thread.UncaughtExceptionHandler normalHandler = new ChainedCrashHandler();

	/** When set, debug messages are wrapped in marker arrows. */
	private static boolean highlightDebug;

	public static void setUncaughtMode(LogMode mode) {
		switch (mode) {
		case NORMAL:
			Thread.setDefaultUncaughtExceptionHandler(normalHandler);
			break;
		case SILENT:
			Thread.setDefaultUncaughtExceptionHandler(silentHandler);
			break;
		case NONE:
		default:
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
			break;
		}
	}

	/**
	 * General log level function to write message to both logcat and the log
	 * file.
	 * 
	 * @param logLevel
	 *            level of log message to be logged in log file1
	 * @param format
	 *            message format
	 * @param args
	 *            message arguments. If null or length = 0,<br/>
	 *            messages format will not be built. Avoids format
	 *            complications.
	 */
	private static synchronized void logLevel(int logLevel, String format, Object... args) {
		if (isEnabled()) {
			// Formatting happens before the level check, so a bad format string throws even for
			// messages that are filtered out.
			String data = (args != null && args.length >= 1) ? String.format(format, args) : format;
			if (logLevel >= Logger.minLevel) {
				String[] newData = splitLongLines(data);
				logcatLines(logLevel, newData);
				writeLogFile(logLevel, newData);
			}
		}
	}

	/**
	 * Pass lines of data to the logcat.
	 * 
	 * @param logLevel
	 *            level to log message
	 * @param newData
	 *            array of lines to be passed to the logcat
	 */
	private static void logcatLines(int logLevel, String[] newData) {
		for (String line : newData) {
			if (TextUtils.isEmpty(line)) {
				// Empty lines are sent as a single space; logcat does not show empty messages.
				Log.println(logLevel, callerTag(), " ");
			} else {
				Log.println(logLevel, callerTag(), line);
			}
		}
	}

	/**
	 * Log line to log file.
	 * 
	 * @param logLevel
	 *            level log is to be logged at
	 * @param newData
	 *            array of data lines to be written to log file.
	 */
	private static void writeLogFile(int logLevel, String[] newData) {
		String level = "";
		switch (logLevel) {
		case Log.VERBOSE:
			level = "V";
			break;
		case Log.DEBUG:
			level = "D";
			break;
		case Log.INFO:
			level = "I";
			break;
		case Log.WARN:
			level = "W";
			break;
		case Log.ERROR:
			level = "E";
			break;
		case Log.ASSERT:
			level = "A";
			break;
		}
		if (Logger.logFilePath != null) {
			BufferedWriter bufferedWriter = null;
			try {
				bufferedWriter = openLogWriter();
				if (bufferedWriter != null) {
					for (String line : newData) {
						bufferedWriter.write(String.format("%s %s/%s:%s\n", formatTimestamp(System.currentTimeMillis()), level, callerTag(), line));
					}
				}
			} catch (Exception ex) {
				// Nothing can be done
				ex.getMessage();
			} finally {
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (Exception ex) {
						// nothing can be done
					}
				}
			}
		}
	}

	/**
	 * Formats data messages into lines with max length LOGCAT_SPLIT.
	 * 
	 * @param data
	 *            message data to formatted to max length
	 * @return array of message lines of max length LOGCAT_SPLIT.
	 */
	private static String[] splitLongLines(String data) {
		final int LOGCAT_SPLIT = 2000;
		ArrayList<String> newData = new ArrayList<String>();
		for (String line : data.split("\\n")) {
			while (line.length() > LOGCAT_SPLIT) {
				int endPos = LOGCAT_SPLIT;
				newData.add(line.substring(0, endPos));
				// Unreachable, because the loop runs only while the length is greater than endPos;
				// a 4500-character line splits into pieces of 2000, 2000 and 500.
				if (endPos >= line.length()) {
					break;
				} else {
					line = line.substring(endPos);
				}
			}
			newData.add(line);
		}
		return newData.toArray(new String[newData.size()]);
	}

	/**
	 * Formats a timestamp to format "MM-dd HH:mm:ss.SSS".
	 * 
	 * @param time
	 *            time to convert
	 * @return time in format as described above.
	 */
	private static String formatTimestamp(long time) {
		// A new SimpleDateFormat is created on each call because the class is not thread-safe; the
		// default locale and time zone are used.
		return new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date(time));
	}

	/**
	 * Calculates the class name and function name from which the Log class log
	 * function was called to make logging easier to track.
	 * 
	 * @return format as tag [class/function(file:linenumber)]
	 */
	private static String callerTag() {
		try {
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			boolean foundLog = false;
			for (int i = 0; i < elements.length; i++) {
				// The first frame after the Logger frames is the caller. The result is "tag
				// [Class/method(File.java:line)]", where the tag is null until enable sets it.
				if (elements[i].getClassName().equals(Logger.class.getName())) {
					foundLog = true;
				} else {
					if (foundLog) {
						String clsName;
						try {
							clsName = elements[i].getClassName().substring(elements[i].getClassName().lastIndexOf(".") + 1);
						} catch (Exception ex) {
							clsName = elements[i].getClassName();
						}
						return String.format("%s [%s/%s(%s:%s)]", getTag(), clsName, elements[i].getMethodName(), elements[i].getFileName(), elements[i]
								.getLineNumber());
					}
				}
			}
		} catch (Exception ex) {
			return getTag();
		}
		return "";
	}

	/**
	 * Opens the log writer file. If the current file exceeds the configured
	 * size, the oldest lines are removed to keep the log file within the limit.
	 * 
	 * @return log writer object or null if the old log could not be read.
	 * @throws IOException
	 */
	@SuppressWarnings("null")
	private static BufferedWriter openLogWriter() throws IOException {
		BufferedWriter bufferedWriter = null;
		// Whole megabytes, rounded down: a 5.9 MB file counts as 5 and is not trimmed. Trimming
		// starts once the file reaches 6 MB.
		long fileSizeMb = new File(Logger.logFilePath).length() / 1024 / 1024;
		if (fileSizeMb > Logger.maxFileMb) {
			Vector<String> lines = new Vector<String>();
			BufferedReader bufferedReader = null;
			try {
				bufferedReader = new BufferedReader(new FileReader(Logger.logFilePath));
				String aLine;
				while ((aLine = bufferedReader.readLine()) != null) {
					// Keeps a sliding window of the last maxLines lines (500 by default), so the
					// whole file is never held in memory at once.
					if (lines.size() >= Logger.maxLines) {
						lines.removeElementAt(0);
					}
					lines.addElement(aLine);
				}
			} catch (Exception ex) {
				// Reading failed: nothing is written this time.
				return bufferedWriter;
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Exception ex) {
						// Nothing we can do here to recover.
					}
				}
			}

			// Re-write the latest N lines into container file.
			bufferedWriter = new BufferedWriter(new FileWriter(Logger.logFilePath, false));
			while (lines.size() > 0) {
				bufferedWriter.write(lines.remove(0) + "\n");
			}
		} else {
			// Below the limit, new lines are appended; above it, the file is rewritten with the
			// kept lines and new lines follow them.
			bufferedWriter = new BufferedWriter(new FileWriter(Logger.logFilePath, true));
		}
		return bufferedWriter;
	}

}
