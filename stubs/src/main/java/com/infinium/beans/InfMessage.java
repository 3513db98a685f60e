// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a message of a response: key and text.
package com.infinium.beans;

public class InfMessage extends Bean
{
    private final String m_key;
    private final String m_message;

    public InfMessage(String a_key, String a_message)
    {
        m_key = a_key;
        m_message = a_message;
    }

    public String getMsgKey()
    {
        return m_key;
    }

    public String getMsgMessage()
    {
        return m_message;
    }
}
