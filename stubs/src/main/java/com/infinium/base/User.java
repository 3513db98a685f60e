// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a user of the server, with its configuration, context and licence.
package com.infinium.base;

import com.infinium.license.License;

public class User
{
    private final Config m_config;
    private final Context m_context = new Context();
    private String m_password;
    private boolean m_loggedIn;

    public User(Config a_config)
    {
        m_config = a_config;
    }

    public String getName()
    {
        return m_config.getName();
    }

    public String getId()
    {
        return m_config.getProperty("user.id");
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String a_password)
    {
        m_password = a_password;
    }

    public void setLoggedIn(boolean a_loggedIn)
    {
        m_loggedIn = a_loggedIn;
    }

    public Config getConfig()
    {
        return m_config;
    }

    public Context getContext()
    {
        return m_context;
    }

    public License getLicense()
    {
        return new License();
    }

    public String toString()
    {
        return "User " + getName() + (m_loggedIn ? " (logged in)" : "");
    }
}
