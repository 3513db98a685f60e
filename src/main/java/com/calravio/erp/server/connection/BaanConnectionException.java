/*
 * Checked exception for connection failures that carries an int reason code, usually one of the
 * constants below, alongside the message and optional cause, which callers read back through
 * getReason.
 */
package com.calravio.erp.server.connection;

public class BaanConnectionException extends Exception
{
    // reason codes
    public static final int HOST_ERROR       = 1;
    public static final int LOGIN_ERROR      = 2;
    public static final int IPCBOOT_ERROR    = 3;
    public static final int BSHELL_ERROR     = 4;
    public static final int COMM_ERROR    = 5;
    public static final int APPL_ERROR    = 6;
    public static final int STARTUP_MSGS  = 7;
    public static final int SESSION_TIMEOUT       = 8;
    
    /**
     * The constructors check nothing, so any int passed in is kept exactly as given.
     */
    private int m_reason;
    
    public BaanConnectionException(String a_message, Exception a_cause, int a_reason)
    {
        super(a_message, a_cause);
        m_reason = a_reason;
    }
    
    public BaanConnectionException(String a_message, int a_reason)
    {
        this(a_message, null, a_reason);
    }
    
    public int getReason()
    {
        return m_reason;
    }
}
