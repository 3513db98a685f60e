package com.calravio.webtop.client.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

/**
 * Utilities for exception handling
 */
public abstract class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Returns the full stack trace for ex. Note: the doco for printStackTrace() does not
     * indicate this, but if the exception instance is a StackOverflowError, it
     * is not capable of outputting any information about where in the code the
     * problem happened (only memory location). This method builds up the
     * information correctly again (well, some but more is better than nothing).
     */
    public static String stackTraceFor(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Only InvocationTargetException is unwrapped, and any other throwable ends the chain.
        // Each further level follows a "Root cause:" line.
        while (true) {
            // For StackOverflowError, only its toString is written, not its trace.
            if (ex instanceof StackOverflowError) {
                printWriter.println(ex.toString());
            } else {
                ex.printStackTrace(printWriter);
            }
            ex = rootCauseFor(ex);
            if (ex == null) {
                break;
            }
            printWriter.println();
            printWriter.println("Root cause:");
        }

        printWriter.close();
        try {
            stringWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result = stringWriter.toString();
        // A leading "java.lang.Exception" is swapped for "Location of error:", keeping the rest of
        // the first line.
        if(result.startsWith("java.lang.Exception")) {
        	result = "Location of error:" + result.substring("java.lang.Exception".length());
        }
        return result;
    }

    /**
     * @return Returns the throwable that caused ex if such exists, otherwise
     *         null, if there is no root cause for ex.
     */
    public static Throwable rootCauseFor(Throwable ex) {
        // Returns null for any other type, including null.
        if (ex instanceof InvocationTargetException) {
            return ((InvocationTargetException) ex).getTargetException();
        }
        return null;
    }
}
