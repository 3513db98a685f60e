// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): a named set of configuration properties.
package com.infinium.base;

import java.util.Properties;

public class Config extends Properties
{
    private final String m_name;

    public Config(String a_name)
    {
        m_name = a_name;
    }

    public String getName()
    {
        return m_name;
    }

    public int getIntegerProperty(String a_key, int a_default)
    {
        String value = getProperty(a_key);
        return value == null ? a_default : Integer.parseInt(value.trim());
    }
}
