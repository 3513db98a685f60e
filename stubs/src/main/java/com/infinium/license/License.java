// Stand-in for the inabler application server's library (com.infinium, not in this tree; the server
// is a host this tree does not hold): the licence of the server; no licence is installed, so its level is the lowest.
package com.infinium.license;

public class License
{
    /** A licence level. */
    public static class Level
    {
        private final int m_value;

        Level(int a_value)
        {
            m_value = a_value;
        }

        public boolean greaterOrEqual(Level a_other)
        {
            return m_value >= a_other.m_value;
        }
    }

    public static final Level NONE = new Level(0);
    public static final Level DEMO = new Level(1);

    public Level getLevel()
    {
        return NONE;
    }
}
