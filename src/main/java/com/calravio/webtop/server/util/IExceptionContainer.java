package com.calravio.webtop.server.util;

/**
 * This interface defines any class that may contain
 * a thrown exception from a separate thread of control.
 */
public interface IExceptionContainer
{
    /**
     * Get an exception thrown during the excution of
     * some separate thread of control.
     * @return A <code>Throwable</code> thrown during the execution of
     * some separate thread of control.
     */
    Throwable getException();
}
