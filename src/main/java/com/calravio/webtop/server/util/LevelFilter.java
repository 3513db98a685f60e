package com.calravio.webtop.server.util;

import org.apache.log4j.Level;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A filter based on matching the logger level in a LoggingEvent
 * against the the set value.
 */
public class LevelFilter extends Filter
{
    /**
     * The string representation of the level to match.
     */
    private String m_strLevel;

    /**
     * The Level object corresponding to m_strLevel.
     */
    private Level m_level;

    /**
     * Sets the string representation of the level to match.
     */
    public void setLevel(String level)
    {
        m_strLevel = level;
        m_level = Level.toLevel(level);
    }

    /**
     * get the string representation of the level
     */
    public String getLevel()
    {
        return m_strLevel;
    }

    /**
     * @see org.apache.log4j.spi.Filter#decide(org.apache.log4j.spi.LoggingEvent)
     */
    public int decide(LoggingEvent aLogEvent)
    {
        // Events at or above the set level pass to later filters; lower ones are denied. Before
        // setLevel is called, m_level is null.
        if (aLogEvent.getLevel().isGreaterOrEqual(m_level))
        {
            return Filter.NEUTRAL;
        }
        else
        {
            return Filter.DENY;
        }
    }
}
