package com.calravio.webtop.server.util;

import java.io.File;
import java.io.FilenameFilter;

/***
 * <p>
 * <code>FileRangeFilter</code> filters files based on a
 * specified range.
 * </p>
 */
public class FileRangeFilter
implements FilenameFilter {
    /** Lower bound */
    private final String m_from;

    /** Upper bound */
    private final String m_to;

    /***
     * <p>
     * Constructs a <code>FileRangeFilter</code>.
     * </p>
     *
     * @param   a_from  the lower bound (inclusive)
     * @param   a_to    the upper bound (inclusive)
     */
    public FileRangeFilter(final String a_from, final String a_to) {
        m_from = a_from;
        m_to = a_to;
    }

    /***
     * <p>
     * Indicates whether the specified file passes through this filter
     * or not (case-insensitive comparison).
     * </p>
     */
    public boolean accept(File a_dir, String a_name) {
        boolean bValid = false;

        if (a_name == null)
            return false;

        // Only the leading characters of the name, as many as each bound has, are compared, so
        // both bounds work as prefixes. For example, with bounds "b" and "d", "Delta.txt" is
        // accepted because its first character "D" equals "d" ignoring case.
        int result = a_name.substring(0, Math.min(m_from.length(), a_name.length())).compareToIgnoreCase(m_from);
        if (result >= 0) {
            // A name shorter than a bound is compared whole, so "a" falls below the bound "ab" and
            // is rejected.
            result = a_name.substring(0, Math.min(m_to.length(), a_name.length())).compareToIgnoreCase(m_to);
            bValid = (result <= 0);
        }

        return bValid;
    }
}
