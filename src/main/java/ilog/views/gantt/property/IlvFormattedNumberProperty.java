package ilog.views.gantt.property;

import ilog.views.util.text.IlvNumberFormatFactory;

import java.text.NumberFormat;

/**
 * An abstract class that implements formatted properties.
 *
 * <p> Derived classes must implement getValueImpl(), setValueImpl() and
 * getEventClass().
 */
public abstract class IlvFormattedNumberProperty extends IlvAbstractStringProperty {
    /**
     * Construct a IlvFormattedNumberProperty
     */
    public IlvFormattedNumberProperty() {
        // Uses the factory's default number format.
        this(IlvNumberFormatFactory.getInstance());
    }

    /**
     * construct a IlvFormattedNumberProperty with a custom format.
     * @param format The custom format for the property.
     */
    public IlvFormattedNumberProperty(final NumberFormat format) {
        // Any NumberFormat is accepted; unlike the time and duration properties, no format type is
        // checked here.
        setFormat(format);
    }

    /**
     * Constructs a IlvFormattedNumberProperty with a custom number
     * format pattern.
     * @param pattern The number format pattern.
     */
    public IlvFormattedNumberProperty(final String pattern) {
        setFormat(pattern);
    }

    /**
     * Sets the format for parsing and formatting of the
     * property.
     * @param pattern The number format pattern.
     */
    public void setFormat(final String pattern) {
        // The pattern is turned into a format by IlvNumberFormatFactory and stored through the
        // inherited setFormat(Format).
        this.setFormat(IlvNumberFormatFactory.getInstance(pattern));
    }
}
