// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a session of the server.
package com.infinium.beans;

import com.infinium.base.Session;

public class InfSession extends Bean implements Session
{
    private String m_uniqueId;

    public void setUniqueID(String a_id)
    {
        m_uniqueId = a_id;
    }
}
