/*
 * Supplies the CSS functions used when styling the Gantt chart. Each nested class extends
 * IlvCSSFunction and provides the name used in style sheets, the argument delimiter, the call that
 * computes the value, and a short description read from one shared resource bundle. The date and
 * duration formatters choose a locale in this order: an optional third argument, then the locale
 * the CSS model gives for the correlator, then the current locale.
 */
package ilog.views.gantt.graphic.renderer;

import com.ibm.icu.util.ULocale;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.property.IlvUserPropertyHolder;
import ilog.views.gantt.text.IlvDurationFormat;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.convert.IlvConvert;
import ilog.views.util.convert.IlvConvertException;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.styling.IlvCSSFunction;
import ilog.views.util.styling.runtime.IlvExpressionEvaluation;

import java.awt.Color;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class contains the CSS functions for the Gantt Chart.
 */
public final class IlvGanttFunction {

    /**
     * Retrieves the resource bundle in the current locale
     */
    static ResourceBundle getResourceBundle() {
        // The bundle is looked up again on every call with the current locale, so descriptions
        // follow locale changes. It is loaded through this class's own class loader.
        return IlvResourceUtil.getBundle(
            "ilog.views.gantt.styling.css", // NORES
            IlvLocaleUtil.getCurrentLocale(),
            IlvGanttFunction.class.getClassLoader());
    }

    /**
     * The private constructor prevents instantiation, so the outer class only groups the nested
     * function classes and the bundle helper.
     */
    private IlvGanttFunction() {
    }

    /**
     * CSS function activityProperty(activity,property)
     * <p>This function allows to retrieve an activity property.</p>
     */
    public static class ActivityProperty extends IlvCSSFunction {
        public String getName() {
            return "activityProperty"; // NORES;
        }

        public String getDelimiters() {
            return ","; // NORES;
        }

        public Object call(Object[] args, Class expectedResultType,
                           IlvCSSModel model,
                           Object correlator,
                           Object view, Object object) {
            // Any argument count other than two yields null rather than an error. For example,
            // activityProperty(a) simply produces no value.
            if (args.length != 2) {
                return null;
            }
            // The first argument must be both an activity and a user property holder. The property
            // key is taken from toString, so a non-string second argument is still accepted.
            if (args[0] instanceof IlvActivity && args[0] instanceof IlvUserPropertyHolder) {
                return ((IlvUserPropertyHolder)args[0]).getProperty(args[1].toString());
            }
            return null;
        }

        public String getShortDescription() {
            return getResourceBundle().getString("IlvGanttFunction.ActivityProperty.ShortDescription"); //NORES
        }
    }

    /**
     * CSS function darkercolor(color)
     * <p>This function returns a darker color than the argument.</p>
     */
    public static class DarkerColor extends IlvCSSFunction {
        public String getName() {
            return "darkerColor"; // NORES;
        }

        public Object call(Object[] args, Class expectedResultType,
            IlvCSSModel model,
            Object correlator,
            Object view, Object object) {

            // Black is the fallback, so an unconvertible argument still produces a color, namely
            // black darkened.
            Color c = Color.BLACK;
            if (args[0] instanceof Color) {
                c = (Color) args[0];
            } else {
                try {
                    // Values that are not already colors, such as strings from the style sheet, go
                    // through IlvConvert. A conversion failure is swallowed and the fallback is
                    // kept.
                    c = (Color) IlvConvert.convert(args[0], Color.class);
                } catch (IlvConvertException ice) {
                    // keep the default color
                }
            }
            return c.darker();
        }

        public String getShortDescription() {
            return getResourceBundle().getString("IlvGanttFunction.DarkerColor.ShortDescription"); //NORES
        }
    }

    /**
     * CSS function formatDate(pattern, date, locale)
     * <p>This function format date according to pattern and locale
     */
    public static class FormatDate extends IlvCSSFunction {
        public String getName() {
            return "formatDate"; // NORES;
        }

        public String getDelimiters() {
            return ","; // NORES;
        }

        public Object call(Object[] args, Class expectedResultType,
                           IlvCSSModel model,
                           Object correlator,
                           Object view, Object object) {


            // Unlike activityProperty, a wrong argument count raises an exception that shows the
            // expected syntax.
            if( args.length < 2 || args.length > 3) {
                throw new IllegalArgumentException("syntax: \"@|formatDate(<pattern>,<java.util.Date>);\" expected");// NORES
            }

            Object locale = null;
            if( args.length >= 3) {
                locale = args[2];
            }
            // The model's locale for this correlator takes precedence over the global current
            // locale. The explicit third argument, if present, is passed separately and applied
            // inside simpleDateFormat.
            ULocale l = model.getULocale(correlator);
            if (l == null) {
                l = IlvLocaleUtil.getCurrentULocale();
            }

            return  IlvExpressionEvaluation.simpleDateFormat(args[0], args[1],locale,l);            
        }

        public String getShortDescription() {
            return getResourceBundle().getString("IlvGanttFunction.FormatDate.ShortDescription"); //NORES
        }
    }

    /**
     * CSS function formatDuration(pattern, IlvDuration, locale)
     * <p>This function format IlvDuration according to pattern and locale
     */
    public static class FormatDuration extends IlvCSSFunction {
        public String getName() {
            return "formatDuration"; // NORES;
        }

        public String getDelimiters() {
            return ","; // NORES;
        }

        public Object call(Object[] args, Class expectedResultType,
                           IlvCSSModel model,
                           Object correlator,
                           Object view, Object object) {


            // This check mirrors formatDate: two or three arguments, where the optional third is a
            // locale.
            if( args.length < 2 || args.length > 3) {
                throw new IllegalArgumentException("syntax: \"@|formatDuration(<pattern>,<IlvDuration>);\" expected");// NORES
            }

            Object locale = null;
            if( args.length >= 3) {
                locale = args[2];
            }
            ULocale l = model.getULocale(correlator);
            if (l == null) {
                l = IlvLocaleUtil.getCurrentULocale();
            }

            return  formatDuration(args[0],args[1],locale,l);

        }

        private static String formatDuration(Object pattern_, Object duration, Object localeObject, ULocale defaultLocale) {
            ULocale locale = null;
            // The locale argument may be a ULocale, a Locale, or any object whose string form is
            // canonicalized. For example, "de_DE" goes through createCanonical, while an empty
            // string or null falls back to defaultLocale.
            if (localeObject instanceof ULocale)
                locale = (ULocale) localeObject;
            else
            if (localeObject instanceof Locale) {
                locale = ULocale.forLocale((Locale) localeObject);
            } else
            if (localeObject != null) {
                String s = localeObject.toString();
                if (s.length() == 0)
                    locale = null;
                else
                    locale = ULocale.createCanonical(s);
            } else locale = null;
            if (locale == null)
                locale = defaultLocale;
            // defaultLocale must be non-null for this to hold. The caller guarantees that by
            // falling back to the current locale.
            assert locale != null;
            // The pattern is one of four style names, not a format template. It is matched exactly
            // and case-sensitively, and any other name throws.
            String pattern = pattern_.toString();
            int style = 0;
            if (pattern.equals("TIME_UNIT_MEDIUM"))
                style = IlvDurationFormat.TIME_UNIT_MEDIUM;
            else
            if (pattern.equals("TIME_UNIT_SHORT"))
                style = IlvDurationFormat.TIME_UNIT_SHORT;
            else
            if (pattern.equals("LARGEST_UNIT_MEDIUM"))
                style = 1; // largest unit, medium style
            else
            if (pattern.equals("H_M_S"))
                style = 0; // hours, minutes, seconds
            else
                throw new IllegalArgumentException("invalid duration format, not one of "+
                                                   "TIME_UNIT_MEDIUM, TIME_UNIT_SHORT, LARGEST_UNIT_MEDIUM, H_M_S");
            // The second argument is cast directly, so a value that is not an IlvDuration fails
            // with a ClassCastException.
            return  new IlvDurationFormat(locale, style).format((IlvDuration) duration);
        }

        public String getShortDescription() {
            return getResourceBundle().getString("IlvGanttFunction.FormatDuration.ShortDescription"); //NORES
        }
    }
}
