/*
 * A time field whose clock format and long-time flag are plain settable state; acceptEditCompiler
 * hands the field to the visitor's visitTimeField.
 */
package com.calravio.webtop.server.fom.compiler.dhtml;

import com.calravio.webtop.util.EnumeratedType;

/**
 * A time field.
 */
public class DHTMLTimeField extends DHTMLSimpleDataWidget
{
    /**
     * A closed set of two clock formats, AMPM and HOUR; the private constructor keeps any other
     * value from being made outside, and info is built from the class itself.
     */
    public static class ClockFormat extends EnumeratedType
    {
        public static final ClockFormat AMPM = new ClockFormat("AMPM");

        public static final ClockFormat HOUR = new ClockFormat("HOUR");

        public static final EnumeratedType.Info info = new EnumeratedType.Info(ClockFormat.class);

        private ClockFormat(String a_constantName)
        {
            super(a_constantName);
        }
    }

    /**
     * Stays null until setClockFormat is called.
     */
    private ClockFormat m_clockFormat;

    /**
     * False until setLongTimeFormat(true) is called.
     */
    private boolean m_hasLongTimeFormat;

    public DHTMLTimeField()
    {
    }

    public void acceptEditCompiler(IDHTMLDataWidgetVisitor a_visitor)
    {
        a_visitor.visitTimeField(this);
    }

    public void setClockFormat(ClockFormat a_clockFormat)
    {
        m_clockFormat = a_clockFormat;
    }

    public ClockFormat getClockFormat()
    {
        return m_clockFormat;
    }

    public boolean hasLongTimeFormat()
    {
        return m_hasLongTimeFormat;
    }

    public void setLongTimeFormat(boolean a_hasLongTimeFormat)
    {
        m_hasLongTimeFormat = a_hasLongTimeFormat;
    }
}
