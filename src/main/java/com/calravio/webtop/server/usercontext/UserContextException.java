package com.calravio.webtop.server.usercontext;

import com.calravio.webtop.server.util.IExceptionContainer;

/**
 * Thrown when a user context (WUC) cannot be created, read, merged or stored.
 */
public class UserContextException extends Exception
implements IExceptionContainer
{
    public UserContextException(String a_message)
    {
        super(a_message);
    }

    public UserContextException(Throwable a_exception)
    {
        super(a_exception);
    }

    public UserContextException(String a_message, Throwable a_exception)
    {
        super(a_message, a_exception);
    }

    /**
     * @return the exception this one wraps, or null
     */
    public Throwable getException()
    {
        // Returns the cause passed to a constructor, so a UserContextException built from a
        // message alone gives null here.
        return getCause();
    }
}
