// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the connection to the host server.
package com.infinium.syscom.managers;

import com.infinium.base.Config;
import com.infinium.base.ProcessingException;

public class SysComManager
{
    private static final SysComManager INSTANCE = new SysComManager();
    private Config m_config;

    public static SysComManager getInstance()
    {
        return INSTANCE;
    }

    public void init(Config a_config) throws ProcessingException
    {
        m_config = a_config;
    }

    public String getServerID()
    {
        return m_config == null ? null : m_config.getProperty("HostServer");
    }
}
