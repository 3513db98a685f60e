package com.calravio.erp.server.homepage;

/**
 * Immutable pairing of a profile name and the user who owns it, which is the target of an import.
 */
public class HomepageProfile
{
    private final String m_name;
    private final String m_user;

    /**
     * @param a_name Name of profile to attach homepage to.
     * @param a_user User whose profile is affected.
     */
    public HomepageProfile(String a_name, String a_user)
    {
        m_name = a_name;
        m_user = a_user;
    }

    public final String getName()
    {
        return m_name;
    }

    public final String getUser()
    {
        return m_user;
    }
}
