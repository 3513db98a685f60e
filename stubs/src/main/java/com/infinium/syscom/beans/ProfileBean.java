// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the login profile: application and whether the user is valid.
package com.infinium.syscom.beans;

public class ProfileBean
{
    private String m_applId;
    private boolean m_validUser;

    public String getApplID()
    {
        return m_applId;
    }

    public void setApplID(String a_id)
    {
        m_applId = a_id;
    }

    public boolean getValidUser()
    {
        return m_validUser;
    }
}
