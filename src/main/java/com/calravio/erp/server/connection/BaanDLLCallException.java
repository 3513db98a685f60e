package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.WebTopException;

/**
 * Represents an error occurred during a baan dll call.
 * 
 */
public class BaanDLLCallException extends WebTopException
{
    /**
     * the BaanDLLCall used
     */
    private BaanDLLCall m_baanDllCall;

    /**
     * Creates a new BaanDLLCallException object with no specified cause.
     * 
     * @param a_dllCall
     *            BaanDLLCall used
     */
    public BaanDLLCallException(BaanDLLCall a_dllCall)
    {
        // Every constructor passes 2 as the first argument to WebTopException.
        super(2, null, null, null, false);
        m_baanDllCall = a_dllCall;
    }

    /**
     * Constructor that sets the BaanDLLCall, userMessage, detailsMessage and
     * cause.
     */
    public BaanDLLCallException(BaanDLLCall a_dllCall, String a_userMessage, String a_detailsMessage, Throwable a_throwable, boolean a_doi18n)
    {
        super(2, a_userMessage, a_detailsMessage, a_throwable, a_doi18n);
        m_baanDllCall = a_dllCall;
    }

    /**
     * Constructor that sets the BaanDLLCall and cause.
     * 
     * @param a_dllCall
     *            the BaanDllCall.
     * @param a_throwable
     *            the cause.
     */
    public BaanDLLCallException(BaanDLLCall a_dllCall, Throwable a_throwable)
    {
        super(2, null, null, a_throwable, false);
        m_baanDllCall = a_dllCall;
    }

    /**
     * getter for the BaanDLLCall used
     */
    public BaanDLLCall getBaanDLLCall()
    {
        return m_baanDllCall;
    }

    /**
     * extension of the details message of the BaanDLLCall
     * 
     * @return the extended detailsmessage
     */
    public String getDetails()
    {
        // Null DLL or function names show as "null" here.
        StringBuffer details = new StringBuffer("Call to baan DLL failed (");
        details.append(m_baanDllCall.getDLL());
        details.append(".");
        details.append(m_baanDllCall.getFunction());
        details.append(")");
        if (m_baanDllCall.getParameters() != null) {
            details.append("\n\nWith the following parameters:\n");
            for (int i = 0; i < m_baanDllCall.getParameters().length; i++) {
                details
                        .append(m_baanDllCall.getParameters()[i].getName() + "="
                                + m_baanDllCall.getParameters()[i].toString());
                details.append("\n");
            }
        }
        if (m_baanDllCall.hasErrors()) {
            details.append("\nbshell errors:");
            // No separator follows the label, so the first error comes right after the colon.
            details.append(m_baanDllCall.getErrorsAsString());
        }
        details.append("\n");
        // Call details come first, then the base class details.
        return details.toString() + super.getDetails();
    }
}
