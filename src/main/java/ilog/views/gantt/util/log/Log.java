/*
 * Provides a static logging facade over java.util.logging whose calls print only for logger names
 * explicitly switched on. Every log, apiPublic, apiPrivate and trace overload funnels into
 * logInternal. That method checks the enabled-name set, resets the named JUL logger's threshold
 * from the single global level, and attaches one MyHandler. It then logs a MessageFormat pattern
 * built from the arguments. MyHandler formats each record through MyFormatter as "[name:LEVEL]
 * text" and prints it to the shared err stream. The global level starts at DEACTIVATE_LEVEL, so
 * nothing prints until setLoggingLevel raises it and setLoggingEnabled names a logger.
 */
package ilog.views.gantt.util.log;

import ilog.views.util.annotation.NoWarning;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A static class that facilitates logging
 */
public class Log
		implements LogConstants {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Log() {
	}

	// static members (private)
	private static PrintStream err = System.err;
	/**
	 * Names switched on by setLoggingEnabled, guarded by the class lock since every reader and
	 * writer is static synchronized; adding a name twice leaves the set unchanged.
	 */
	private static HashSet enabledLoggers = new HashSet();
	/**
	 * Single threshold shared by every logger; setLoggingLevel keeps it between DEACTIVATE_LEVEL
	 * and TRACE_LEVEL inclusive.
	 */
	private static int loggingLevel = DEACTIVATE_LEVEL;
	private static boolean printStackTraces = false;

	/**
	 * Enable or disable logging for a given logger
	 */
	public static synchronized void setLoggingEnabled(String loggerName,
			boolean enable) {
		if (enable) {
			enabledLoggers.add(loggerName);
		} else {
			enabledLoggers.remove(loggerName);
		}
	}

	/**
	 * Returns whether logging is enabled for a given logger
	 */
	public static synchronized boolean isLoggingEnabled(String loggerName) {
		return enabledLoggers.contains(loggerName);
	}

	/**
	 * Set the overall logging level, a value from 0 to 7.
	 */
	public static synchronized void setLoggingLevel(int level) {
		if (level < DEACTIVATE_LEVEL || level > TRACE_LEVEL) {
			throw new IllegalArgumentException(
					"Logging level must be between DEACTIVATE_LEVEL and TRACE_LEVEL");
		}
		loggingLevel = level;
	}

	/**
	 * Any value without a case falls to the default and gives ALL.
	 */
	private static java.util.logging.Level toJulLevel(int level) {
		java.util.logging.Level julLevel = null;
		switch (level) {
		case DEACTIVATE_LEVEL:
			julLevel = java.util.logging.Level.OFF;
			break;
		case CRITICAL_ERROR_LEVEL:
			julLevel = java.util.logging.Level.SEVERE;
			break;
		case ERROR_LEVEL:
			julLevel = java.util.logging.Level.SEVERE;
			break;
		case WARNING_LEVEL:
			julLevel = java.util.logging.Level.WARNING;
			break;
		case INFO_LEVEL:
			julLevel = java.util.logging.Level.INFO;
			break;
		case API_PUBLIC_LEVEL:
			julLevel = java.util.logging.Level.FINE;
			break;
		case API_PRIVATE_LEVEL:
			julLevel = java.util.logging.Level.FINER;
			break;
		case TRACE_LEVEL:
			julLevel = java.util.logging.Level.FINEST;
			break;
		default:
			julLevel = java.util.logging.Level.ALL;
			break;
		}
		return julLevel;
	}

	/**
	 * Returns the overall logging level that was set with setLoggingLevel
	 * 
	 * @see #setLoggingLevel
	 */
	public static synchronized int getLoggingLevel() {
		return loggingLevel;
	}

	private static synchronized void logInternal(String loggerName, int level,
			int numArgs, Object msg, Object arg1, Object arg2, Object arg3) {
		// Disabled names return before any JUL logger is looked up, so they cost only a set
		// lookup.
		if (!isLoggingEnabled(loggerName))
			return;
		java.util.logging.Logger julLogger = java.util.logging.Logger
				.getLogger(loggerName);

		// The logger's threshold is reset from the global level on every call, so a later
		// setLoggingLevel takes effect on the next message; CRITICAL_ERROR_LEVEL and ERROR_LEVEL
		// both map to SEVERE.
		java.util.logging.Level julLevel = toJulLevel(getLoggingLevel());
		// Example: with the global level at INFO_LEVEL the threshold is INFO, so a trace call
		// (FINEST) is discarded while a WARNING_LEVEL call passes.
		julLogger.setLevel(julLevel);

		// install our own handler only once per logger
		boolean hasHandler = false;
		// Scanning first keeps repeated calls from attaching a second MyHandler and printing each
		// message twice; the class lock makes the check and the add one step for Log callers.
		for (Handler existing : julLogger.getHandlers()) {
			if (existing instanceof MyHandler)
				hasHandler = true;
		}
		if (!hasHandler) {
			Handler handler = new MyHandler();
			handler.setFormatter(new MyFormatter());
			julLogger.addHandler(handler);
		}

		// message followed by up to 3 parameters
		if (numArgs == 1) {
			// The cast requires msg to be a String for one- and two-argument calls.
			julLogger.log(toJulLevel(level), (String) msg);
		} else if (numArgs == 2) {
			// Here msg becomes the pattern itself: log("gantt", WARNING_LEVEL, "x=", 5) gives
			// "x={0}", printed as "[gantt:WARNING] x=5". Braces or apostrophes inside msg are
			// therefore read as MessageFormat syntax.
			julLogger.log(toJulLevel(level), (String) msg + "{0}", arg1);
		} else if (numArgs == 3 || numArgs == 4) {
			// Here msg is a parameter, not the pattern, so it may be any Object and its text is
			// not parsed. With numArgs 3 the array has three slots and arg3 is null, so no {3} is
			// appended.
			Object[] args = new Object[numArgs];
			String msgFormat = "{0}{1}{2}";
			args[0] = msg;
			args[1] = arg1;
			args[2] = arg2;
			if (arg3 != null) {
				msgFormat += "{3}";
				args[3] = arg3;
			}
			julLogger.log(toJulLevel(level), msgFormat, args);
		}
		// Runs whenever the logger is enabled, even if the level threshold dropped the message.
		if (printStackTraces)
			printCallerStack();
	}

	/**
	 * The overloads differ only in how many trailing arguments they forward and in boxing a
	 * boolean into Boolean.TRUE or Boolean.FALSE.
	 */
	public static void log(String loggerName, int level, Object msg) {
		logInternal(loggerName, level, 1, msg, null, null, null);
	}

	public static void log(String loggerName, int level, Object msg,
			Object arg1) {
		logInternal(loggerName, level, 2, msg, arg1, null, null);
	}

	public static void log(String loggerName, int level, Object msg,
			boolean boolArg1) {
		logInternal(loggerName, level, 2, msg, boolArg1 ? Boolean.TRUE
				: Boolean.FALSE, null, null);
	}

	public static void log(String loggerName, int level, Object msg,
			Object arg1, Object arg2) {
		logInternal(loggerName, level, 3, msg, arg1, arg2, null);
	}

	public static void log(String loggerName, int level, Object msg,
			Object arg1, Object arg2, Object arg3) {
		logInternal(loggerName, level, 4, msg, arg1, arg2, arg3);
	}

	public static void log(String loggerName, int level, Object msg,
			Object arg1, Object arg2, boolean boolArg3) {
		logInternal(loggerName, level, 4, msg, arg1, arg2, boolArg3 ? Boolean.TRUE
				: Boolean.FALSE);
	}

	public static void apiPublic(String loggerName, Object msg) {
		// API_PUBLIC_LEVEL maps to FINE; apiPrivate uses API_PRIVATE_LEVEL (FINER) and trace uses
		// TRACE_LEVEL (FINEST).
		log(loggerName, API_PUBLIC_LEVEL, msg);
	}

	public static void apiPublic(String loggerName, Object msg, Object arg1) {
		log(loggerName, API_PUBLIC_LEVEL, msg, arg1);
	}
	public static void apiPublic(String loggerName, Object msg, boolean boolArg1) {
		log(loggerName, API_PUBLIC_LEVEL, msg, boolArg1);
	}

	public static void apiPublic(String loggerName, Object msg, Object arg1,
			Object arg2) {
		log(loggerName, API_PUBLIC_LEVEL, msg, arg1, arg2);
	}

	public static void apiPublic(String loggerName, Object msg, Object arg1,
			Object arg2, Object arg3) {
		log(loggerName, API_PUBLIC_LEVEL, msg, arg1, arg2, arg3);
	}
	public static void apiPublic(String loggerName, Object msg, Object arg1,
			Object arg2, boolean boolArg3) {
		log(loggerName, API_PUBLIC_LEVEL, msg, arg1, arg2, boolArg3);
	}

	public static void apiPrivate(String loggerName, Object msg) {
		log(loggerName, API_PRIVATE_LEVEL, msg);
	}

	public static void apiPrivate(String loggerName, Object msg, Object arg1) {
		log(loggerName, API_PRIVATE_LEVEL, msg, arg1);
	}
	public static void apiPrivate(String loggerName, Object msg, boolean boolArg1) {
		log(loggerName, API_PRIVATE_LEVEL, msg, boolArg1);
	}

	public static void apiPrivate(String loggerName, Object msg, Object arg1,
			Object arg2) {
		log(loggerName, API_PRIVATE_LEVEL, msg, arg1, arg2);
	}

	public static void apiPrivate(String loggerName, Object msg, Object arg1,
			Object arg2, Object arg3) {
		log(loggerName, API_PRIVATE_LEVEL, msg, arg1, arg2, arg3);
	}
	public static void apiPrivate(String loggerName, Object msg, Object arg1,
			Object arg2, boolean boolArg3) {
		log(loggerName, API_PRIVATE_LEVEL, msg, arg1, arg2, boolArg3);
	}

	/**
	 * A trace message passes the threshold only when the global level maps to FINEST or ALL.
	 */
	public static void trace(String loggerName, Object msg) {
		log(loggerName, TRACE_LEVEL, msg);
	}

	public static void trace(String loggerName, Object msg, Object arg1) {
		log(loggerName, TRACE_LEVEL, msg, arg1);
	}
	public static void trace(String loggerName, Object msg, boolean boolArg1) {
		log(loggerName, TRACE_LEVEL, msg, boolArg1);
	}

	public static void trace(String loggerName, Object msg, Object arg1,
			Object arg2) {
		log(loggerName, TRACE_LEVEL, msg, arg1, arg2);
	}
	
	public static void trace(String loggerName, Object msg, Object arg1,
			Object arg2, Object arg3) {
		log(loggerName, TRACE_LEVEL, msg, arg1, arg2, arg3);
	}
	
	public static void trace(String loggerName, Object msg, Object arg1,
			Object arg2, boolean boolArg3) {
		log(loggerName, TRACE_LEVEL, msg, arg1, arg2, boolArg3);
	}

	@NoWarning("java.util.logging.Formatter.<init>()")
	static class MyFormatter
			extends Formatter {

		/**
		 * The level name is the JUL one, such as SEVERE, not the Log constant. formatMessage fills
		 * the record's {n} placeholders from its parameters.
		 */
		@Override
		public String format(LogRecord record) {
			String prefix = "[" + record.getLoggerName() + ":"
					+ (record.getLevel()).getName() + "] ";
			return prefix + formatMessage(record);
		}
	}

	static class MyHandler
			extends Handler {

		@Override
		public void publish(LogRecord record) {
			// Relies on logInternal setting MyFormatter before adding the handler; err is read on
			// each publish.
			String logMessageString = this.getFormatter().format(record);
			err.println(logMessageString);
		}

		/**
		 * Nothing is buffered here, so flush and close have no work.
		 */
		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	}

	/**
	 * Throwing and catching a new Exception captures the current call stack. The printed trace
	 * starts in this method and passes through the Log frames before reaching the caller.
	 */
	private static void printCallerStack() {
		try {
			throw new Exception();
		} catch (Exception ex) {
			if (err != null) {
				ex.printStackTrace(err);
			}
		}
	}
}
