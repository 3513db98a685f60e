package com.calravio.webtop.server.util;

import com.calravio.webtop.server.lang.Contract;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;

/**
 * <p>
 * Provides static utilities for processing WebTop exceptions.
 * </p>
 */
public abstract class ExceptionUtil {

	/***
	 * <p>
	 * Constructs this class. Private as there's no reason for this class to
	 * ever be instantiated.
	 * </p>
	 */
	private ExceptionUtil() {
		// Any call to this constructor ends in Contract.unreachable.
		super();
		Contract.unreachable("this class is never instantiated");
	}

	/***
	 * <p>
	 * Returns the String representation of the stack trace of the given
	 * throwable and its root cause (if any).
	 * </p>
	 * 
	 * @param t the throwable, assumed non-<CODE>null</CODE>
	 * @return the String representation of the stack trace of the given
	 *         throwable and its root cause (if any)
	 */
	public static String stackTraceFor(Throwable t) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		// Follows the cause chain until rootCauseFor returns null. A chain that loops back on
		// itself never ends this loop.
		while (true) {
			if (t instanceof WebTopException) {
				printWriter.println(((WebTopException) t).getDetails());
			}

			// A stack overflow trace can be very deep, so only its one-line summary is printed.
			if (t instanceof StackOverflowError)
				printWriter.println(t.toString());
			else
				t.printStackTrace(printWriter);

			t = rootCauseFor(t);
			if (t == null)
				break;

			printWriter.println();
			printWriter.println("Root cause:");
		}

		printWriter.close();
		// A failure while closing is only printed, so the text collected so far is still returned.
		try {
			stringWriter.close();
		} catch (Throwable _t) {
			_t.printStackTrace();
		}
		return stringWriter.toString();
	}

	/***
	 * <p>
	 * Gets the root cause for the given throwable, or <CODE>null</CODE>
	 * if the throwable has no root cause.
	 * </p>
	 * 
	 * @param t the throwable, assumed non-<CODE>null</CODE>
	 * @return the root cause for the given throwable, or <CODE>null</CODE>
	 *         if the throwable has no root cause
	 */
	public static Throwable rootCauseFor(Throwable t) {
		// We need to catch the NoClassDefFoundError for the case when
		// the ServletException class is not available.
		try {
			if (t instanceof ServletException)
				return ((ServletException) t).getRootCause();
		} catch (NoClassDefFoundError ex) {
			;
		}

		// Uses getTargetException, the exception thrown by the reflectively invoked method.
		if (t instanceof InvocationTargetException)
			return ((InvocationTargetException) t).getTargetException();

		// Covers ExceptionWrapper and any other container that holds a nested exception.
		if (t instanceof IExceptionContainer)
			return ((IExceptionContainer) t).getException();

		return null;
	}
}
