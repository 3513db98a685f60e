package ilog.views.gantt.builder.docview;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.text.IlvDurationFormat;
import ilog.views.util.IlvLocaleUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Custom format object which formats durations given in milliseconds as
 * readable duration text and parses such text back into milliseconds.
 * 
 */
public class IlvDurationStringFormat extends Format {

	// Pretty formatter
	private IlvDurationFormat durationFormat_;

	/**
	 * Creates a new IlvDurationStringFormat object.
	 */
	public IlvDurationStringFormat() {
		// The locale is read once, at construction; later locale changes do not affect this
		// instance.
		durationFormat_ = new IlvDurationFormat(IlvLocaleUtil
														.getCurrentULocale(),
												IlvDurationFormat.TIME_UNIT_MEDIUM);
	}

	/*
	 * @see java.text.Format#format(java.lang.Object,
	 * java.lang.StringBuffer, java.text.FieldPosition)
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		long durationMillis;

		// A String is read as a decimal millisecond count, so "3600000" formats as one hour;
		// non-numeric text throws NumberFormatException.
		if (obj instanceof String) {
			durationMillis = Long.parseLong((String) obj);
		} else {
			// must be a long
			durationMillis = ((Long) obj).longValue();
		}

		// Any other type fails the Long cast with ClassCastException, and null fails with
		// NullPointerException.
		IlvDuration duration = new IlvDuration(durationMillis);

		// Format the duration as we normally would
		return durationFormat_.format(duration, toAppendTo, pos);
	}

	/*
	 * @see java.text.Format#parseObject(java.lang.String,
	 * java.text.ParsePosition)
	 */
	public Object parseObject(String source, ParsePosition pos) {
		// Parse the duration using the IlvDurationFormat parser
		IlvDuration duration = (IlvDuration) durationFormat_.parseObject(source, pos);
		if (duration == null) {
			return null;
		}

		// Return the value in ms as a long
		return new Long(duration.getMillis());
	}

	/**
	 * Custom formatter class to use when formatting durations for the CSS
	 */
	public static class CssDurationFormatter extends Format {
		private static final long serialVersionUID = -6268059596860005102L;

		// Pretty formatter
		private IlvDurationFormat durationFormat_;

		/**
		 * Creates a new CssDurationFormatter object.
		 */
		public CssDurationFormatter() {
			durationFormat_ = new IlvDurationFormat(IlvLocaleUtil.getCurrentULocale(),
													IlvDurationFormat.TIME_UNIT_MEDIUM);
		}

		/*
		 * @see Format#format(java.lang.Object,
		 * java.lang.StringBuffer, java.text.FieldPosition)
		 */
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			long durationLong = -1;
			String durationString = null;
			IlvDuration duration = null;

			// Use the duration directly if one is given
			if (obj instanceof IlvDuration) {
				duration = (IlvDuration) obj;
			} else if (obj instanceof String) {
				durationString = (String) obj;
				// Parse so that we can reformat as duration
				ParsePosition p = new ParsePosition(0);
				// The parse result is not checked; text the duration format cannot read gives null
				// here and a NullPointerException below.
				duration = (IlvDuration) durationFormat_.parseObject(durationString, p);
			} else {
				throw new IllegalArgumentException("Cannot format given Object " + obj
						+ " as a CSS IlvDuration");
			}

			// The output is a raw number with no identified field, so the field position is always
			// reported as empty.
			pos.setBeginIndex(0);
			pos.setEndIndex(0);

			// getMillis returns a long already
			durationLong = duration.getMillis();
			// CSS output is plain milliseconds, so one day is written as 86400000.
			toAppendTo.append(Long.toString(durationLong));

			return toAppendTo;
		}

		/*
		 * @see Format#parseObject(java.lang.String,
		 * java.text.ParsePosition)
		 */
		public Object parseObject(String source, ParsePosition pos) {
			// The whole source must be a decimal long, otherwise NumberFormatException; the
			// position advances past all of it.
			Long l = new Long(source);
			pos.setIndex(pos.getIndex() + source.length());
			return l;
		}
	}

	/**
	 * Custom formatter class to use when formatting durations for display
	 */
	public static class PrettyDurationFormatter extends Format {
		private static final long serialVersionUID = 5093404402256550045L;

		// Pretty formatter
		private IlvDurationFormat durationFormat_;

		/**
		 * Creates a new PrettyDurationFormatter object.
		 */
		public PrettyDurationFormatter() {
			durationFormat_ = new IlvDurationFormat(IlvLocaleUtil.getCurrentULocale(),
													IlvDurationFormat.TIME_UNIT_MEDIUM);
		}

		/*
		 * @see Format#format(java.lang.Object,
		 * java.lang.StringBuffer, java.text.FieldPosition)
		 */
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			long durationLong = -1;
			String durationString = null;
			IlvDuration duration = null;

			// Use the duration directly if one is given
			if (obj instanceof IlvDuration) {
				duration = (IlvDuration) obj;
			} else if (obj instanceof String) {
				durationString = (String) obj;
				// Parse so that we can reformat as duration
				ParsePosition p = new ParsePosition(0);
				// Unparseable text gives null here, which is then passed to the duration
				// formatter.
				duration = (IlvDuration) durationFormat_.parseObject(durationString, p);
			} else {
				throw new IllegalArgumentException("Cannot format given Object " + obj
						+ " as a pretty IlvDuration");
			}

			// Format the duration nicely
			return durationFormat_.format(duration, toAppendTo, pos);
		}

		/**
		 * @param source
		 *            Parse not implemented
		 * @param pos
		 *            Parse not implemented
		 */
		public Object parseObject(String source, ParsePosition pos) {
			// This formatter is display only; any parse attempt throws.
			throw new IllegalArgumentException("Can not parse pretty durations");
		}
	}
}
