// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the administration manager, initialised from a configuration.
package com.infinium.admin;

import com.infinium.base.Config;

public class AdminManager
{
    private static final AdminManager INSTANCE = new AdminManager();
    private Config m_config;

    public static AdminManager getInstance()
    {
        return INSTANCE;
    }

    public void init(Config a_config)
    {
        m_config = a_config;
    }
}
