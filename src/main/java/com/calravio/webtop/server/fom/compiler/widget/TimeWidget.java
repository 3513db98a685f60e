/*
 * A time entry data widget that adds a clock format and a long-time-format flag. Both stay unset,
 * as null and false, until their setters run. Visitors reach it through visitTimeField.
 */
package com.calravio.webtop.server.fom.compiler.widget;

import com.calravio.webtop.server.util.Size;
import com.calravio.webtop.util.EnumeratedType;

/**
 * Represents the widget used to enter a time, is commonly rendered as a edit field plus one button up and one down.
 */
public class TimeWidget extends SimpleDataWidget {

    /**
     * Has two values, AMPM and HOUR; the private constructor means only code within TimeWidget can
     * create others.
     */
    public static class ClockFormat extends EnumeratedType {

        public static final ClockFormat AMPM = new ClockFormat("AMPM");

        public static final ClockFormat HOUR = new ClockFormat("HOUR");

        public static final EnumeratedType.Info info = new EnumeratedType.Info(ClockFormat.class);

        private ClockFormat(String a_constantName) {
            super(a_constantName);
        }
    }

    public TimeWidget() {

    }

    /**
     * Fills the inherited fields in one call. Passing -1 as a_maxLength leaves the widget without
     * a maximum, since hasMaxLength tests for -1.
     */
    public TimeWidget(String a_label, boolean a_readOnly, int a_maxLength, Size a_size) {
        setLabel(a_label);
        setReadOnly(a_readOnly);
        setMaxLength(a_maxLength);
        setSize(a_size);
    }

    public void acceptEditCompiler(IDataWidgetVisitor a_compiler) {
        a_compiler.visitTimeField(this);
    }

    public void setClockFormat(ClockFormat a_clockFormat) {
        m_clockFormat = a_clockFormat;
    }

    public ClockFormat getClockFormat() {
        return m_clockFormat;
    }

    public boolean hasLongTimeFormat() {
        return m_hasLongTimeFormat;
    }

    public void setLongTimeFormat(boolean a_hasLongTimeFormat) {
        m_hasLongTimeFormat = a_hasLongTimeFormat;
    }

    private ClockFormat m_clockFormat;
    private boolean m_hasLongTimeFormat;
}
