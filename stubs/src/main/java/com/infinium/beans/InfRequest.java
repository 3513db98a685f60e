// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a request to the server with its login, target and attributes.
package com.infinium.beans;

import java.util.Hashtable;

import com.infinium.base.Request;
import com.infinium.tracking.ActionTracker;

public class InfRequest extends ServerBean implements Request
{
    private final Hashtable<String, Object> m_named = new Hashtable<String, Object>();

    public void setAttribute(String a_name, Object a_value)
    {
        if (a_value == null)
            m_named.remove(a_name);
        else
            m_named.put(a_name, a_value);
    }

    public Object getAttribute(String a_name)
    {
        return m_named.get(a_name);
    }

    public void addAttribute(String a_name, Object a_value)
    {
        setAttribute(a_name, a_value);
    }

    public String getSourceInfo()
    {
        return (String) getAttribute("SourceInfo");
    }

    public void setLogin(String a_user, String a_password)
    {
        setAttribute("user", a_user);
        setAttribute("password", a_password);
    }

    public void setUniqueID(String a_id)
    {
        setAttribute("UniqueID", a_id);
    }

    public void setPort(String a_port)
    {
        setAttribute("Port", a_port);
    }

    public void setHost(String a_host)
    {
        setAttribute("Host", a_host);
    }

    public void setPlatform(String a_platform)
    {
        setAttribute("Platform", a_platform);
    }

    public void addActionTracker(ActionTracker a_tracker)
    {
        setAttribute("ActionTracker", a_tracker);
    }

    public String getRequestedSessionId()
    {
        return (String) getAttribute("SessionID");
    }
}
