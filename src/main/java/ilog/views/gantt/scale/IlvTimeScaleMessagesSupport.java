/*
 * Loads the time scale resource bundle for one locale when constructed, then looks up localized
 * strings in it by key; the Gantt visibility policy and the quarter row read their format and
 * label strings this way.
 */
package ilog.views.gantt.scale;

import ilog.views.util.IlvResourceUtil;

import java.util.Locale;
import java.util.ResourceBundle;

class IlvTimeScaleMessagesSupport {
    private final Locale locale;
    private final ResourceBundle bundle;

    /**
     * @param locale
     *            the locale of the messages.
     */
    IlvTimeScaleMessagesSupport(Locale locale) {
        super();
        this.locale = locale;
        this.bundle = IlvResourceUtil.getBundle(
                "ilog.views.gantt.scale.resources.timescale", //$NON-NLS-1$
                this.locale, IlvTimeScaleMessagesSupport.class.getClassLoader());
    }

    /**
     * True when the requested language matches the language of the bundle actually resolved, or is
     * English.
     */
    public boolean isTranslated() {
        return locale.getLanguage().equals(bundle.getLocale().getLanguage())
                || locale.getLanguage().equals("en"); //$NON-NLS-1$
    }

    public String getString(String key) {
        String result = null;
        // A missing key or any other lookup failure is swallowed, so callers receive null instead
        // of an exception.
        try {
            result = bundle.getString(key);
        } catch (Exception ex) {
            // Do nothing
        }
        return result;
    }
}
