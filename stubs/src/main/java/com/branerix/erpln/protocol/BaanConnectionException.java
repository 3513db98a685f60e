/*
 * Stand-in for the connector library of the business-logic server (not in this tree, served by
 * no registry): the protocol failure that a ResourceException of the jca stand-in carries as its
 * cause. Written from the calls this program makes; it is not the library.
 */
package com.branerix.erpln.protocol;

/**
 * A transport failure with the reason code of com.calravio.erp.server.connection.BaanConnectionException
 * (4 and 5: connection lost, 8: session timeout).
 */
public class BaanConnectionException extends Exception
{
    private final int m_reason;

    public BaanConnectionException(String a_message, int a_reason)
    {
        super(a_message);
        m_reason = a_reason;
    }

    public int getReason()
    {
        return m_reason;
    }
}
