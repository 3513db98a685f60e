package ilog.views.gantt.property;

import com.ibm.icu.util.ULocale;

import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.IlvDateFormatFactory;

import java.text.DateFormat;
import java.text.Format;
import java.util.Locale;

/**
 * An abstract class that implements formatted properties.
 * 
 * <p> Derived classes must implement getValueImpl(), setValueImpl() and
 * getEventClass().
 */
public abstract class IlvFormattedTimeProperty extends IlvAbstractStringProperty {
	/**
	 * Construct a IlvFormattedTimeProperty
	 */
	public IlvFormattedTimeProperty() {
		// The current locale is read once here, so the format does not follow later locale
		// changes.
		this(IlvLocaleUtil.getCurrentULocale());
	}
	
	/**
	 * Construct a IlvFormattedTimeProperty with a specific locale
	 * @param locale locale
	 */
	public IlvFormattedTimeProperty(final Locale locale) {
		// The Locale is converted to ULocale so every locale constructor builds its format through
		// the same factory call.
		this(IlvDateFormatFactory.getInstance(ULocale.forLocale(locale)));
	}

	/**
	 * Construct a IlvFormattedTimeProperty with a specific locale
	 * @param locale locale
	 */
	public IlvFormattedTimeProperty(final ULocale locale) {
		this(IlvDateFormatFactory.getInstance(locale));
	}
	
	/**
	 * Construct a IlvFormattedTimeProperty with a custom format.
	 * @param format The custom format for the property.
	 */
	public IlvFormattedTimeProperty(final DateFormat format) {
		// Goes through the checked setFormat, so only a DateFormat is ever stored, from
		// construction on.
		setFormat(format);
	}

	/**
	 * Constructs a IlvFormattedTimeProperty with a custom date
	 * format pattern.
	 * @param pattern The date format pattern.
	 */
	public IlvFormattedTimeProperty(final String pattern) {
		this(pattern, IlvLocaleUtil.getCurrentULocale());
	}

	/**
	 * Constructs a IlvFormattedTimeProperty with a custom date format
	 * pattern and a specific locale.
	 * @param pattern date pattern
	 * @param locale locale
	 */
	public IlvFormattedTimeProperty(final String pattern, final Locale locale) {
		setFormat(pattern,locale);
	}

	/**
	 * Constructs a IlvFormattedTimeProperty with a custom date format
	 * pattern and a specific locale.
	 * @param pattern date pattern
	 * @param locale locale
	 */
	public IlvFormattedTimeProperty(final String pattern, final ULocale locale) {
		setFormat(pattern,locale);
	}

	/**
	 * Sets the format used for the property.
	 * 
	 * @param format
	 *            Must be an instance of DateFormat otherwise an
	 *            IllegalArgumentException is thrown.
	 */
	public void setFormat(Format format) {
		// Any other Format is rejected, and null is too, since instanceof is false for null.
		if (!(format instanceof DateFormat)) {
			throw new IllegalArgumentException("Must be a DateFormat: " + format);
		}
		super.setFormat(format);
	}

	/**
	 * Sets the format for parsing and formatting of the
	 * property.
	 * @param pattern The date format pattern.
	 */
	public void setFormat(final String pattern) {
		// The pattern variants without a locale use the current locale, read at call time.
		setFormat(pattern,IlvLocaleUtil.getCurrentULocale());
	}

	/**
	 * Sets the format for parsing and formatting of the
	 * property. Uses the specified locale for the format.
	 * @param pattern The date format pattern.
	 * @param locale The locale used to create the date format.
	 */
	public void setFormat(final String pattern, final Locale locale) {
		setFormat(pattern,ULocale.forLocale(locale));
	}
	
	/**
	 * Sets the format for parsing and formatting of the
	 * property. Uses the specified locale for the format.
	 * @param pattern The date format pattern.
	 * @param locale The locale used to create the date format.
	 */
	public void setFormat(final String pattern, final ULocale locale) {
		// All pattern variants end here, and the built format still passes through the DateFormat
		// check.
		setFormat(IlvDateFormatFactory.getInstance(pattern,locale,null));
	}
}
