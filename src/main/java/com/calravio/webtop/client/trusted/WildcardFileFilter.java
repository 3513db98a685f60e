/*
 * Filters a Swing file chooser so it shows directories plus files whose extension matches one of
 * the given patterns, ignoring case. A pattern with a leading or trailing asterisk matches any
 * extension that contains the rest of the pattern. The constructor rejects a null or empty list
 * and any null or empty pattern. It stores each pattern both as given and in lower case.
 */
package com.calravio.webtop.client.trusted;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

public class WildcardFileFilter extends FileFilter {

	private final String m_description;
	private final String[] m_extensions;
	/**
	 * Only these lower-case copies are used for matching. They are folded with a fixed locale so
	 * the result does not depend on the user's default locale. m_extensions keeps the given text
	 * for getExtensions.
	 */
	private final String[] m_lowerCaseExtensions;
	
    public WildcardFileFilter(String a_description, String... a_extensions) {
        if (a_extensions == null || a_extensions.length == 0) {
            throw new IllegalArgumentException("Extensions must be non-null and not empty");
        }

        m_description = a_description;
        m_extensions = new String[a_extensions.length];
        m_lowerCaseExtensions = new String[a_extensions.length];
        
        for (int i = 0; i < a_extensions.length; i++) {
        	if (a_extensions[i] == null || a_extensions[i].length() == 0) {
                throw new IllegalArgumentException("Each extension must be non-null and not empty");
            }
        	m_extensions[i] = a_extensions[i];
            m_lowerCaseExtensions[i] = a_extensions[i].toLowerCase(Locale.ENGLISH);
        }
    }
    
    @Override
    public boolean accept(File f) {
        if (f != null) {
            if (f.isDirectory()) {
                return true;
            }
            String fileName = f.getName();
            int i = fileName.lastIndexOf('.');
            
            // The dot must be neither the first nor the last character: .profile and report. are
            // rejected, while report.TXT yields txt.
            if (i > 0 && i < fileName.length() - 1) {
                String desiredExtension = fileName.substring(i + 1).toLowerCase(Locale.ENGLISH);
                
                for (String extension : m_lowerCaseExtensions) {
                	int wildcardIndex = extension.indexOf('*');
                	
                	// if there is an asterisk in the expression
                	if (wildcardIndex > -1) {
	                	// Only a leading or trailing asterisk is handled. One in the middle leaves
	                	// subExtension null, so that pattern matches nothing. The match is a
	                	// substring test, so *x accepts both docx and xls.
	                	String subExtension = null;
	
	                	// asterisk is the first element of extension filter
	                	if (wildcardIndex == 0) {
	                		subExtension = extension.substring(1);
	                	}
	                	
	                	// asterisk is the last element of extension filter
	                	else if (wildcardIndex == extension.length() - 1) {
	                		subExtension = extension.substring(0, extension.length() - 1);
	                	}
	                	
	                	// A lone asterisk leaves an empty rest and never matches.
	                	if (subExtension != null && !"".equals(subExtension)) {
	                		if (desiredExtension.indexOf(subExtension) > -1) {
	                			return true;
	                		}
	                	}
                	} 
                	else if (desiredExtension.equals(extension)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return m_description;
    }
    
    public String[] getExtensions() {
        // A copy is returned so callers cannot change the filter's patterns.
        String[] result = new String[m_extensions.length];
        System.arraycopy(m_extensions, 0, result, 0, m_extensions.length);
        return result;
    }

}
