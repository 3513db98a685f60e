package com.calravio.webtop.server.util;

import org.apache.log4j.MDC;

/**
 * Provides a context for logging, which associates diagnostic information
 * with threads of activity as they occur.  Currently this supports the 
 * username so that this can be written into logs.
 * <p>
 * Objects are placed into log context instances using log context keys.
 * Key for the user name is from USERNAME.  Use any explicit method 
 * associated with a particular element for setting and getting the 
 * element value.
 * <p>
 * This is a singleton.
 * <p>
 * TODO Add any other elements that can be used for log lines.
 */
public class LogContext
{
    /**
     * The key for putting the username into the context.
     */
    public static final String USERNAME = "username";
    
    /**
     * A singleton instance of the log context.
     */
    private static final LogContext INSTANCE;

    /**
     * Return the only instance of this class.
     * @return The instance.
     */
    public final static LogContext getInstance()
    {
        return INSTANCE;
    }

    /**
     * Set the username as context information for this thread of
     * processing.
     * @param username Name of username.
     */
    public void setUsername(String username)
    {
        // MDC values are kept per thread, so each thread has to set its own username.
        MDC.put(USERNAME, username);
    }

    /**
     * Get the username out of the context information for the 
     * current log context.
     * @return Username associated with this logging context.
     */
    public String getUsername()
    {
        // Returns null when the current thread has not set a username.
        return (String) MDC.get(USERNAME);
    }

    /**
     * Constructor for LogContext.  Private to enforce singleton behavior.
     */
    private LogContext()
    {
    }

    /**
     * Creates the single instance when the class is loaded.
     */
    static
    {
        INSTANCE = new LogContext();
    }
}
