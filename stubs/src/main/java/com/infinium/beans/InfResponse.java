// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a response of the server: headers, messages, errors and a next response.
package com.infinium.beans;

import java.util.Enumeration;
import java.util.Hashtable;

public class InfResponse extends ServerBean
{
    private final Hashtable<String, String> m_headers = new Hashtable<String, String>();
    private final Hashtable<String, Object> m_named = new Hashtable<String, Object>();
    private final InfMessages m_messages = new InfMessages();
    private final Errors m_errors = new Errors();
    private InfResponse m_next;

    public Enumeration getHeaderNames()
    {
        return m_headers.keys();
    }

    public String getHeader(String a_name)
    {
        return m_headers.get(a_name);
    }

    public InfMessages getInfMessages()
    {
        return m_messages;
    }

    public Errors getErrors()
    {
        return m_errors;
    }

    public InfResponse getNextResponse()
    {
        return m_next;
    }

    public Object getAttribute(String a_name)
    {
        return m_named.get(a_name);
    }
}
