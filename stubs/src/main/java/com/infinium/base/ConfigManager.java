// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): holds the server configuration (empty: no server is configured).
package com.infinium.base;

public class ConfigManager
{
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final Config m_config = new Config("Server");

    public static ConfigManager getInstance()
    {
        return INSTANCE;
    }

    public Config getConfig()
    {
        return m_config;
    }
}
