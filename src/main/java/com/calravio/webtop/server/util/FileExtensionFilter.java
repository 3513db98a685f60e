package com.calravio.webtop.server.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <p>
 * <code>FileExtensionFilter</code> filters files based on a
 * specified file extension.
 * </p>
 */
public class FileExtensionFilter
implements FilenameFilter {
    /** Filter */
    private String m_filter;

    /***
     * <p>
     * Constructs a <code>FileExtensionFilter</code>.
     * </p>
     *
     * @param   a_filter    the filter
     */
    public FileExtensionFilter(String a_filter) {
        // The extension is stored lowercase, and a null argument throws NullPointerException here.
        m_filter = a_filter.toLowerCase();
    }

    /***
     * <p>
     * Indicates whether the specified file passes through this filter
     * or not.
     * </p>
     */
    public boolean accept(File a_dir, String a_name) {
        boolean bValid = false;
        File file = new File(a_dir, a_name);
        // Directories and names that don't exist are rejected.
        if (file.isFile()) {
            String name = file.getName().toLowerCase();

            // Only the text after the last dot is compared, so "a.tar.gz" matches "gz" but not
            // "tar.gz"; a name ending in a dot has an empty extension.
            int index = name.lastIndexOf('.');
            if (index >= 0)
                if (m_filter.equalsIgnoreCase(name.substring(index+1)))
                    bValid = true;
        }
        return bValid;
    }
}
