/*
 * Manages two on-disk caches: a tree of generated forms organised as pack folder, locale folder
 * prefixed with "l", five-character session folder and form files, and a separate cache directory
 * held by a lazily created shared instance. deleteForms removes parts of the forms tree chosen by
 * pack suffix, locale and form-name length, recursing into itself to widen or narrow the scope.
 * deleteForm and fillPackFolderList do the actual file matching, using the private filters at the
 * end. setFormsDirectory must run on an instance before deleteForms, because the tree root lives
 * in that instance's field.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

public class FormCacheManager {
    private static Category LOG = Category.getInstance(FormCacheManager.class);

    /**
     * Root of the forms tree; stays the empty literal until setFormsDirectory replaces it, and
     * deleteForms then resolves paths against it.
     */
    private String m_formsDirectory = "";

    /**
     * Only used as SESSION_NAME_LENGTH - 8, so session names are treated as 5 characters long.
     */
    private static final int SESSION_NAME_LENGTH = 13;

    private static final String FS = File.separator;

    /**
     * Backs only the static cache-directory accessors; instances that callers create themselves
     * keep their own forms directory.
     */
    private static FormCacheManager s_instance = null;

    private String m_directory = null;

    private String m_buildVersion;

    /**
     * Method getPackageModule.
     * @param formName
     * @return String
     */
    public final String getPackageModule(String formName) {
	    // Takes the first 5 characters, so "abcdeXYZ" gives "abcde"; a name shorter than 5 throws
	    // StringIndexOutOfBoundsException.
	    return formName.substring(0, SESSION_NAME_LENGTH - 8);
    }

	/**
	 * Returns the formFile.
	 * @return String
	 */
	public final String getFormFile(String formName) {
		return formName;
	}

    /**
     * Method deleteForms.
     * @param formsDir
     * @param locale
     * @param formName
     */
    public boolean deleteForms(String formsDir, String locale, String formName) {
    	boolean success = false;
        // Only logs and carries on, so the deletions below then work on paths relative to the
        // working directory.
        if (m_formsDirectory == "") {
            LOG.info("Failed to determine forms directory in FormCacheManager.deleteForms()");
        }

        // empty directory containing company directories
        if (formsDir == null || formsDir.length() == 0) {
            // With no pack suffix, every top-level entry of the forms root is removed first; this
            // happens in addition to, not instead of, the pack-folder pass below.
            File formsDirectory = new File(m_formsDirectory);
            File[] files = formsDirectory.listFiles();
            for (int k = 0; files != null && k < files.length; k++) {
            	File file = files[k];
            	if (file.isDirectory()) {
					if (IOUtil.deleteDirectoryRecursively(file)) {
						success = true;
					}
            	}
            	else if (file.delete()) {	// empty file
            		success = true;
				}
            }
        }

        File baseFormsDirectory = new File(m_formsDirectory);

        // Collects every directory under the root whose absolute path ends with formsDir; each of
        // them is then handled by the same locale and name rules.
        List packFolderList = new ArrayList();
        fillPackFolderList(packFolderList, baseFormsDirectory, formsDir);

        for (Iterator it = packFolderList.iterator(); it.hasNext();) {
            File packFolder = (File) it.next();

            if (locale == null || locale.length() == 0) {
                // delete recursively
                String[] locales = packFolder.list();
                // Locale folders are named "l" plus the locale, so dropping the first character
                // turns "len" into "en" for the recursive call.
                for (int iCounter = 0; locales != null && iCounter < locales.length; iCounter++) {
                    String lang = locales[iCounter];
                    lang = lang.substring(1, lang.length());
                    // The recursion rescans all matching pack folders rather than only this one;
                    // success is true if any deletion anywhere succeeded.
                    if (deleteForms(formsDir, lang, formName)) {
                        success = true;
                    }
                }
                // File.delete only removes an empty directory, so this succeeds only when the
                // recursive calls cleared everything inside.
                if (packFolder.delete()) { // empty dir
                    success = true;
                }
            } else {
                if (formName == null || formName.length() == 0) {
                    // delete all forms under this locale
                    File localeFolder = new File(packFolder.getAbsolutePath()
                            + FS + "l" + locale);
                    String[] sessions = localeFolder.list();
                    for (int iCounter = 0; sessions != null && iCounter < sessions.length; iCounter++) {
                        // Each entry name in the locale folder is passed as formName, so the
                        // recursion picks the branch that matches its length.
                        if (deleteForms(formsDir, locale, sessions[iCounter])) {
                            success = true;
                        }
                    }
                    if (localeFolder.delete()) {
                        success = true;
                    }
                } else {
                    if (formName.length() == 2) {
                        // delete all forms in the given module for
                        // the given locale
                        String modulePrefix = formName;
                        // A two-character formName acts as a module prefix: "ab" selects sessions
                        // such as "abcde" and deletes each through the session branch.
                        File localeFolder = new File(packFolder
                                .getAbsolutePath()
                                + FS + "l" + locale);
                        String[] sessions = localeFolder.list();
                        for (int iCounter = 0; sessions != null
                                && iCounter < sessions.length; iCounter++) {
                            if (sessions[iCounter].startsWith(modulePrefix)) {
                                if (deleteForms(formsDir, locale,
                                        sessions[iCounter])) {
                                    success = true;
                                }
                            }
                        }
                    } else if (formName.length() == SESSION_NAME_LENGTH - 8) {
                        // delete this session
                        File sessionDir = new File(packFolder.getAbsolutePath()
                                + FS + "l" + locale + FS
                                + this.getPackageModule(formName));
                        // Removes only the plain files in the session folder; the final delete of
                        // the folder fails if any subdirectory is left.
                        String sessionFiles[] = sessionDir.list();
                        for (int iCounter = 0; sessionFiles != null
                                && iCounter < sessionFiles.length; iCounter++) {
                        	File file = new File(sessionDir +FS +sessionFiles[iCounter]);
                        	if (file.delete()) {
                        		success = true;
                        	}
                        }
                        if (sessionDir.delete()) {
                            success = true;
                        }
                    } else if (formName.length() > SESSION_NAME_LENGTH - 8) {
                        // delete just this form
                        File sessionDir = new File(packFolder.getAbsolutePath()
                                + FS + "l" + locale + FS
                                + this.getPackageModule(formName));

                        // Longer names address one form: for "abcdeXYZ" the folder is "abcde" and
                        // every file whose name starts with "abcdeXYZ" is deleted. Names of 1, 3
                        // or 4 characters match no branch and delete nothing.
                        if (this.deleteForm(formName, sessionDir)) {
                            success = true;
                        }
                    }
                }
            }
        }

        return success;
    }

    /**
     * Method deleteForm.
     * @param formName
     * @param dir
     */
    public boolean deleteForm(String formName, File dir) {
    	boolean success = false;
        try {
            // listFiles returns null when the folder does not exist or cannot be read, which
            // leaves success false.
            File[] files = dir.listFiles(new PrefixFileFilter(formName));
            if (files != null) {
	            for (int iCounter = 0; iCounter < files.length; iCounter++) {
	                if (files[iCounter].delete()) {
	                    success = true;
	                }
	            }
            }
        } catch (SecurityException securityException1) {
            LOG.info("Failed removing cached form fields");
        }
        return success;
    }

    /**
     * Method setFormsDirectory.
     * @param dir
     */
    public void setFormsDirectory(String dir) {
    	// For a dir of "/opt/app" the root becomes "/opt/app/com/calravio/javaforms", followed by
    	// the separator and the version.
    	String formsDirectory = dir + "/com/calravio/javaforms";
    	String buildVersion = com.calravio.webtop.util.VersionInfo.getFormGeneratorVersion();
    	// Forms are stored per form-generator version, e.g. dir/com/calravio/javaforms/<version>.
    	m_formsDirectory = formsDirectory + FS + buildVersion;
    }

    /**
     * Method setCacheDirectory.
     * @param dir
     */
    public static void setCacheDirectory(String dir) throws IOException {
        // The directory is created on demand; an IOException leaves the new path stored even
        // though creation failed.
        instance().setDirectory(dir);
    }

    /**
     * Method getCacheDirectory.
     * @return String
     */
    public static final String getCacheDirectory() {
        return instance().getDirectory();
    }

    /**
     * Method instance.
     * @return FormCacheManager
     */
    private static FormCacheManager instance() {
        // Created on first use and never reset, so every static call shares one m_directory.
        if (s_instance == null) {
            s_instance = new FormCacheManager();
        }
        return s_instance;
    }

    /**
     * Method createDirectory.
     * @param name
     */
    private static void createDirectory(String name) throws IOException {
		File file = new File(name);
		if (!file.exists()) {
			// mkdirs also creates missing parents; a path that exists as a plain file is rejected
			// by the branch below.
			if (!file.mkdirs()) {
				throw new IOException("Unable to create directory "+ file.getAbsolutePath());
			}
		}
		else if (!file.isDirectory()) {
		    throw new IOException(name + " is not a directory!");
		}
    }

    /**
     * Method setDirectory.
     * @param dir
     */
    private void setDirectory(String dir) throws IOException {
        m_directory = dir;
        createDirectory(m_directory); // Will attempt to create the directory if it doesn't exist
    }

	/**
     * Method getDirectory.
	 * @return String
	 */
	private String getDirectory() {
	    if (m_directory != null) {
	        return m_directory;
	    }

        // Used only while no directory has been set: reads form.temp.dir from the BaanERP section
        // and falls back to java.io.tmpdir; this value is never stored.
        String directory = WebtopProperties.getInstance().getProperty("BaanERP", "form.temp.dir" , System.getProperty("java.io.tmpdir"));
        if (directory == null) {
            LOG.fatal("No cache-directory specified in properties file!");
            return null;
        }
        return directory;
    }

    /**
     * Method fillPackFolderList
     * @param packFolderList
     * @param currentDir
     * @param thisPackageModule
     */
    private void fillPackFolderList(List packFolderList, File currentDir, String thisPackageModule) {
        // Matches by suffix of the whole absolute path, so a postfix of "foo" also matches a
        // folder named "barfoo".
        File[] files = currentDir.listFiles(new PostfixDirFileFilter(thisPackageModule));
        if (files != null && files.length != 0) {
        	packFolderList.addAll(Arrays.asList(files));
        }

        files = currentDir.listFiles(new DirFilter());
        for (int iCounter = 0; files != null && iCounter < files.length; iCounter++) {
            File file = files[iCounter];
            // Matched folders were added first, so the search does not descend into them; pack
            // folders nested inside a matched folder are never collected.
            if (!packFolderList.contains(file)) {
                fillPackFolderList(packFolderList, file, thisPackageModule);
            }
        }
    }

    /**
     * Accepts files whose name starts with the given prefix.
     */
    private class PrefixFileFilter implements FileFilter {
        private String m_prefix;

        /**
         * Constructor for PrefixFileFilter.
         */
        public PrefixFileFilter(String prefix) {
            this.m_prefix = prefix;
        }

	/**
	 * @see java.io.FileFilter#accept(File)
	 */
	public boolean accept(File pathname) {
		if (!pathname.isDirectory()) {
			// Directories are skipped even when their names match, so deleteForm removes only
			// files.
			if (pathname.getName().startsWith(m_prefix)) {
				return true;
			}
		}
		return false;
	}
    }

    /**
     * Accepts directories whose absolute path ends with the given postfix.
     */
    private class PostfixDirFileFilter implements FileFilter {
        private String m_postfix;

        /**
         * Constructor for PostfixDirFileFilter.
         */
        public PostfixDirFileFilter(String postfix) {
            this.m_postfix = postfix;
        }

	/**
	 * @see java.io.FileFilter#accept(File)
	 */
	public boolean accept(File pathname) {
		if (pathname.isDirectory()) {
			String absolutePath = pathname.getAbsolutePath();
			// An empty postfix matches every directory at this level.
			if (absolutePath.endsWith(m_postfix)) {
				return true;
			}
		}
		return false;
	}
    }

    /**
     * Accepts directories only.
     */
    private class DirFilter implements FileFilter {
	/**
	 * @see java.io.FileFilter#accept(File)
	 */

	public boolean accept(File pathname) {
		// Lets fillPackFolderList walk into every subdirectory, whatever its name.
		return pathname.isDirectory();
	}
    }
}
