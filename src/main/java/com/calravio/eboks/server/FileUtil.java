/*
 * Maps a help directory tree laid out as base/backend/version/language onto a cached list of
 * language directories, and resolves topic IDs to XML or PDF files with version and language
 * fallback. getLCDirectories works out the base path from the webtop properties the first time it
 * runs. It scans the tree once and fills the static caches m_directories, m_backends and
 * m_directoryInfos, which the lookup methods read; getHelpDir, getDirectoryInfo, getBackends and
 * isBackend each make sure that scan has run. getXMLFile builds candidate paths through
 * getXMLFileName, which rejects any path that resolves outside the base directory. It then loops
 * over fallback candidates chosen by the VersionFallbackHelper scenario. The index methods pass
 * their work to DataSourceContainer for two data-source creators.
 */
package com.calravio.eboks.server;

import com.calravio.eboks.util.GeneralUtil;
import com.calravio.webtop.server.util.LanguageToLCConverter;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides basic fileretrieve and fileallocation managment methods.
 */
public class FileUtil
{
	/**
	 * Cached language directory paths, each ending in a separator; null means the next
	 * getLCDirectories call rescans the tree.
	 */
	private static String[] m_directories = null;
	/**
	 * Backend directory names found under the base directory by the same scan, with ignored names
	 * already removed.
	 */
	private static String[] m_backends = null;
	/**
	 * Backend, version and language code of one scanned language directory, stored in
	 * m_directoryInfos under the exact path string built during the scan.
	 */
	static class DirectoryInfo
	{
		String backend;
		String version;
		String lc;
		DirectoryInfo(String b, String v, String l)
		{
			backend = b;
			version = v;
			lc = l;
		}
	}
	/**
	 * Maps language directory path to DirectoryInfo; refreshLCDirectories does not clear it, and a
	 * rescan only replaces entries for paths it finds again.
	 */
	private static Hashtable m_directoryInfos = new Hashtable();
	/**
	 * Base help directory, stored with a trailing separator once set; it stays null until the
	 * first scan or a call to setEBoksBasePath.
	 */
	private static String m_eboksBasePathDir = null;
	/**
	 * Names skipped at the backend, version and language levels of the scan, compared
	 * case-insensitively; it is public and mutable, so a change takes effect on the next scan.
	 */
	public static String[] m_dirNamesToIgnore = new String[] { "toc", "xsl", "stylesheets", ".svn" };
	public final static String NO_VERSION = "noversion";
	/**
	 * Version directories whose names end with this suffix are skipped when language directories
	 * are collected.
	 */
	public final static String CUSTOMIZE_VERSION_EXTENSION = "_customize";
	
	/**
	 * Mutable string holder used as an in/out parameter: getXMLFile reads the requested version
	 * and language code from it and writes back the ones it actually found.
	 */
	public static class InOutString
	{
		private String m_string;
		
		public InOutString(String a_string)
		{
			m_string = a_string;
		}
		
		public String getString()
		{
			return m_string;
		} 
		
		public void setString(String a_string)
		{
			m_string = a_string;
		} 
		
		public String toString()
		{
			return getString();
		}
	}
	
	/**
	 * Drops the cached list and rescans at once; the base path and m_directoryInfos are kept.
	 */
	public static void refreshLCDirectories()
	{
		m_directories = null;
		getLCDirectories();
	}
	
	/**
	 * Returns a new array in the original order, without the names that match any ignore entry;
	 * e.g. {"v1","TOC",".svn"} gives {"v1"}. A null array throws NullPointerException.
	 */
	private static String[] excludeDirNamesToIgnore(String[] a_dirs)
	{
		Vector v = new Vector();
		for (int i = 0; i < a_dirs.length; i++)
		{
			boolean ignore = false;
			for (int j = 0; (j < m_dirNamesToIgnore.length) && !ignore; j++)
			{
				if (a_dirs[i].toLowerCase().equals(m_dirNamesToIgnore[j].toLowerCase()))
				{
					ignore = true;
				}
			}
			if (!ignore)
			{
				v.addElement(a_dirs[i]);
			}
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
	
	/**
	 * Reads the key from the "General" section of the WebtopProperties singleton.
	 */
	private static String getWebtopProperty(String a_prop)
	{
		WebtopProperties props = WebtopProperties.getInstance();
		return props.getProperty("General", a_prop);
	}
	
	/**
	 * Tries each key in order and returns the first value that is not null, or null if none is
	 * set, so several spellings of one setting are accepted.
	 */
	private static String getWebtopProperty(String[] a_props)
	{
		WebtopProperties props = WebtopProperties.getInstance();
		for (int i = 0; i < a_props.length; i++)
		{
			String value = props.getProperty("General", a_props[i]);
			if (value != null)
			{
				return value;
			}
		}
		return null;
	}
	
	/**
	 * On Unix the backslash pass turns "a\b//c" into "a/b//c", collapses that to "a/b/c", and
	 * checkPath then gives "a/b/c/"; the pass for the native separator is skipped.
	 */
	public static String purifyPath(String a_path)
	{
		String path = a_path;
		
		char[] slashes = { '/', '\\' };
		for (int i = 0; i < slashes.length; i++)
		{
			if (slashes[i] != File.separatorChar)
			{
				path = path.replace(slashes[i], File.separatorChar);
				int index = -1;
				// Each match removes one character, so a run of n separators shrinks to one, e.g.
				// "a///b" becomes "a//b" and then "a/b".
				while ((index = path.indexOf("//")) != -1)
				{
					path = path.substring(0, index) + path.substring(index + 1, path.length());
				}
				while ((index = path.indexOf("\\\\")) != -1)
				{
					path = path.substring(0, index) + path.substring(index + 1, path.length());
				}
			}
		}
		
		return checkPath(path);
	}
	
	/**
	 * Appends a separator if missing and passes null through; an empty string throws
	 * StringIndexOutOfBoundsException at charAt.
	 */
	public static String checkPath(String a_path)
	{
		if (a_path == null)
		{
			return null;
		}
		char lastChar = a_path.charAt(a_path.length() - 1);
		if (lastChar != File.separatorChar)
		{
			a_path += File.separatorChar;
		}
		return a_path;
	}
	
	public static String getBasePathFromWebtopProperties()
	{
		// Keys are tried in this order, and the first one that is set wins.
		return getWebtopProperty(new String[] { "eBoks.basePath", "eboks.basePath", "eboks.basepath", "backends.basePath", "backends.basepath" });
	}
	
	/**
	 * Synchronized, so only one thread builds the cache; after the first full scan it returns the
	 * cached array without touching the disk.
	 */
	public synchronized static String[] getLCDirectories()
	{
		if (m_directories == null)
		{
			Vector dirs = new Vector();
			
			// The properties are read only when no base was set before, either by an earlier scan
			// or by setEBoksBasePath.
			if (m_eboksBasePathDir == null)
			{
				// try to get base path from webtop properties:
				m_eboksBasePathDir = (getBasePathFromWebtopProperties());
				if (m_eboksBasePathDir == null)
				{ throw new EBoksException("eboks.error.fatal", "Missing eboks.basepath in WebtopProperties.xml"); }
				m_eboksBasePathDir = purifyPath(m_eboksBasePathDir);
			}
			
			// check that it exist's
			File file = new File(m_eboksBasePathDir + "help" + File.separatorChar);
			// If base/help/ exists it becomes the base; otherwise the configured path itself must
			// exist. Either way the base is stored in absolute form with a trailing separator,
			// e.g. configured "/srv/docs/" with a help subfolder gives "/srv/docs/help/".
			if (!file.exists())
			{
				file = new File(m_eboksBasePathDir);
				if (!file.exists())
				{ throw new EBoksException("eboks.error.fatal", "Given eBoks.basePath in WebserverProperties.xml does not exists: " + file.getAbsolutePath()); }
				m_eboksBasePathDir = purifyPath(file.getAbsolutePath());
			}
			else
			{
				m_eboksBasePathDir = purifyPath(file.getAbsolutePath());
			}
			
			// Every failure in the scan, including the unreadable-directory EBoksException below,
			// is wrapped in one fatal EBoksException naming the base directory.
			try
			{
				// get all backends
				String basePath = getHelpDir();
				File helpDir = new File(basePath);
				// Keeps only subdirectories; it is used for backends and languages but not for
				// versions, which are checked one by one below.
				FilenameFilter filter = new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						File file = new File(checkPath(dir.getAbsolutePath()) + name);
						return file.isDirectory();
					}
				};
				
				// File.list returns null when the directory cannot be read.
				String[] backends = helpDir.list(filter);
				if (backends == null)
				{ throw new EBoksException("eboks.error.fatal", "Can not read from network drives"); }
				// remove ignored directories such as toc
				m_backends = excludeDirNamesToIgnore(backends);
				
				for (int k = 0; k < m_backends.length; k++)
				{
					String backend = m_backends[k];
					File backendDir = new File(checkPath(basePath) + backend);
					
					// Versions are listed without the directory filter, so plain files reach the
					// loop and are reported on stderr.
					String[] versions = backendDir.list();
					// remove ignored directories such as toc
					versions = excludeDirNamesToIgnore(versions);
					
					for (int i = 0; i < versions.length; i++)
					{
						String version = versions[i];
						File versionDir = new File(checkPath(backendDir.getPath()) + version);
						
						if (versionDir.isDirectory())
						{
							if (!version.endsWith(FileUtil.CUSTOMIZE_VERSION_EXTENSION))
							{
								String[] languages = versionDir.list(filter);
								// remove ignored directories such as toc
								languages = excludeDirNamesToIgnore(languages);
								for (int j = 0; j < languages.length; j++)
								{
									String language = languages[j];
									// The path ends with a separator, and this same string is both
									// the list entry and the map key, so getLC, getVersion and
									// getBackend need exactly this form.
									String path = checkPath(checkPath(versionDir.getPath()) + language);
									// The language directory's own name is taken as its language
									// code, e.g. "/base/X/v1/nl/" gives "nl".
									String lc = getLCInternal(path);
									
									dirs.addElement(path);
									m_directoryInfos.put(path, new DirectoryInfo(backend, version, lc));
								}
							}
						}
						else
						{
							System.err.println(versionDir.getPath() + " is not a directory!");
						}
					}
				}
				
				// The cache is assigned only after a complete scan, so a failed scan leaves
				// m_directories null and the next call tries again.
				m_directories = new String[dirs.size()];
				dirs.copyInto(m_directories);
			}
			catch (Throwable t)
			{
				throw new EBoksException("eboks.error.fatal", "Incorrect directory-structure for eboks. The directory " + m_eboksBasePathDir + " gave problems", t);
			}
		}
		
		return m_directories;
	}
	
	/**
	 * Language directories for one code across all backends.
	 */
	public synchronized static String[] getLCDirectories(String a_lc)
	{
		return getLCDirectories(null, a_lc, true);
	}
	
	/**
	 * A directory whose code equals a_lc is included. A DEFAULT_LC directory is included only if
	 * its backend and version have no a_lc directory on disk, so default-language content fills
	 * the gaps. With a_onlyCheckLC false, only a_backend counts. Example: default "de", backend X
	 * with v1/{de,nl} and v2/{de}, a_lc "nl" gives X/v1/nl and X/v2/de.
	 */
	private static String[] getLCDirectories(String a_backend, String a_lc, boolean a_onlyCheckLC)
	{
		Vector dirs = new Vector();
		
		String[] paths = getLCDirectories();
		for (int i = 0; i < paths.length; i++)
		{
			String backend = getBackend(paths[i]);
			String version = getVersion(paths[i]);
			String lc = getLC(paths[i]);
			if (lc.equals(a_lc))
			{
				if (a_onlyCheckLC)
				{
					dirs.addElement(paths[i]);
				}
				else if (backend.equals(a_backend))
				{
					dirs.addElement(paths[i]);
				}
			}
			else if (lc.equals(LanguageToLCConverter.DEFAULT_LC))
			{
				if (!hasLCDirectory(backend, version, a_lc))
				{
					if (a_onlyCheckLC)
					{
						dirs.addElement(paths[i]);
					}
					else if (backend.equals(a_backend))
					{
						dirs.addElement(paths[i]);
					}
				}
			}
		}
		
		String[] result = new String[dirs.size()];
		dirs.copyInto(result);
		return result;
	}
	
	/**
	 * Checks the disk rather than the cache, so directories created after the last scan are seen.
	 */
	public static boolean hasLCDirectory(String a_backend, String a_version, String a_lc)
	{
		String path = getLCDirectory(a_backend, a_version, a_lc);
		File check = new File(path);
		return check.exists();
	}
	
	public synchronized static String[] getLCDirectories(String a_backend, String a_lc)
	{
		return getLCDirectories(a_backend, a_lc, false);
	}
	
	private static String getLCInternal(String a_directoryPath)
	{
		a_directoryPath = a_directoryPath.substring(0, a_directoryPath.length() - 1);
		int index = a_directoryPath.lastIndexOf(File.separatorChar);
		String lastDir = a_directoryPath.substring(index + 1, a_directoryPath.length());
		
		index = lastDir.length();
		String lc = lastDir.substring(0, index);
		return lc;
	}
	
	/**
	 * Reads the cached info; a path that is not exactly a scanned key makes getDirectoryInfo
	 * return null and this throws NullPointerException.
	 */
	public static String getLC(String a_directoryPath)
	{
		return getDirectoryInfo(a_directoryPath).lc;
	}
	
	/**
	 * Makes sure the scan has run before the lookup.
	 */
	private static DirectoryInfo getDirectoryInfo(String a_dirPath)
	{
		getLCDirectories();
		DirectoryInfo di = (DirectoryInfo) m_directoryInfos.get(a_dirPath);
		return di;
	}
	
	public static String getVersion(String a_directoryPath)
	{
		return getDirectoryInfo(a_directoryPath).version;
	}
	
	public static String getBackend(String a_directoryPath)
	{
		return getDirectoryInfo(a_directoryPath).backend;
	}
	
	public static String[] getBackends()
	{
		getLCDirectories();
		return m_backends;
	}
	
	/**
	 * Exact, case-sensitive match against the scanned backend names.
	 */
	public static boolean isBackend(String a_string)
	{
		getLCDirectories();
		for (int i = 0; i < m_backends.length; i++)
		{
			if (m_backends[i].equals(a_string))
			{ return true; }
		}
		return false;
	}
	
	/**
	 * Converts a language name to its code; the version and code that were actually found are not
	 * passed back.
	 */
	public static File getFile(String a_ID, String a_version, String a_language)
	{
		InOutString v = new InOutString(a_version);
		InOutString l = new InOutString(LanguageToLCConverter.getLC(a_language));
		return getXMLFile(a_ID, v, l);
	}

	/**
	 * Scenario 2 steps only the language; 3 steps only the version. Scenario 0 runs through the
	 * languages for each version, e.g. requested nl with default de tries v/nl, v/de, v/en, then
	 * the next version's nl, de, en. Scenario 1 steps the version first and, once versions run
	 * out, moves to the next language with the requested version. Any other value tries the
	 * requested file only. The loop ends when version or language becomes null, and
	 * previousVersions carries state across calls to the helper.
	 */
	public static File getXMLFile(String a_ID, InOutString a_version, InOutString a_lc)
	{
		String backend = GeneralUtil.getBackendViaID(a_ID);
		int scenario = VersionFallbackHelper.getFallbackScenario();
		String version = a_version.getString();
		String lc = a_lc.getString();

		boolean lastTry = false;
		Hashtable previousVersions = new Hashtable();
		Hashtable languageFallbacks = new Hashtable();
		
		// Builds the language chain requested → default → "en". Example: nl with default de gives
		// nl→de and de→en; en with default de gives only en→de; nl with default en gives only
		// nl→en.
		if (!lc.equals(LanguageToLCConverter.DEFAULT_LC))
		{
			languageFallbacks.put(lc, LanguageToLCConverter.DEFAULT_LC);
		}
		if (!LanguageToLCConverter.DEFAULT_LC.equals("en") && !lc.equals("en"))
		{
			// last chance fallback to english
			languageFallbacks.put(LanguageToLCConverter.DEFAULT_LC, "en");
		}
		
		File xmlFile = new File(getXMLFileName(a_ID, version, lc));
		while (!xmlFile.exists())
		{
			if (scenario == 2)
			{
				lc = (String) languageFallbacks.get(lc);
			}
			else if (scenario == 0)
			{
				lc = (String) languageFallbacks.get(lc);
				if (lc == null)
				{
					lc = a_lc.getString();
					version = VersionFallbackHelper.getVersionToFallbackTo(backend, version, lc, previousVersions);
				}
			}
			else if (scenario == 3)
			{
				version = VersionFallbackHelper.getVersionToFallbackTo(backend, version, lc, previousVersions);
			}
			else if (scenario == 1)
			{
				version = VersionFallbackHelper.getVersionToFallbackTo(backend, version, lc, previousVersions);
				if (version == null)
				{
					// signals that we try last chance lang
					version = a_version.getString();
					lc = (String) languageFallbacks.get(lc);
				}
			}
			else
			{
				// no fallback
				version = null;
				lc = null;
			}
			if ((version == null) || (lc == null))
			{
				// break while loop:
				break;
			}
			xmlFile = new File(getXMLFileName(a_ID, version, lc));
		}
		
		// The error message reports the requested values and the first path tried, not the last
		// candidate.
		if (!xmlFile.exists())
		{
			// could not find file:
			throw new EBoksException("eboks.error.topicunavailable", "Can not find xml file for id, version and language: " + a_ID + ", " + a_version.getString() + ", " + a_lc.getString() + ". Looked in "
					+ getXMLFileName(a_ID, a_version.getString(), a_lc.getString()));
		}
		// The holders are updated only on success, so after an exception they still hold the
		// request.
		a_lc.setString(lc);
		a_version.setString(version);
		return xmlFile;
	}
	
	/**
	 * Throws if the resolved path lies outside the help directory, e.g. an ID with ".." segments;
	 * a missing file is only logged, and the name is still returned so callers can test whether it
	 * exists.
	 */
	public static String getXMLFileName(String a_ID, String a_version, String a_lc)
	{
		String fileName = getHelpDir() + getRelativeXMLFileName(a_ID, a_version, a_lc);
		
		File f = new File(fileName);
		if (!isInsideHelpDir(f))
		{
			throw new EBoksException("eboks.error.topicunavailable", "Invalid id, version or language: " + a_ID + ", " + a_version + ", " + a_lc + ".");
		}
		if (!f.exists())
		{
			LogUtil.println("Can not find xml file for id, version and language: " + a_ID + ", " + a_version + ", " + a_lc + ".");
		}
		
		return fileName;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test, and the trailing
	 * separator on base stops a sibling such as "help2" from matching "help". An IOException
	 * counts as outside.
	 */
	private static boolean isInsideHelpDir(File a_file)
	{
		try
		{
			String base = checkPath(new File(getHelpDir()).getCanonicalPath());
			return a_file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * GeneralUtil splits the ID into its backend and the rest; the result is
	 * backend/version/lc/rest, with ".xml" added unless the ID ends in ".pdf" in any letter case.
	 */
	private static String getRelativeXMLFileName(String a_ID, String a_version, String a_lc)
	{
		String relPath = GeneralUtil.getIDWithoutBackend(a_ID).replace('/', File.separatorChar);
		relPath = getRelativeLCDirectory(GeneralUtil.getBackendViaID(a_ID), a_version, a_lc) + relPath;
		if (!a_ID.toLowerCase().endsWith(".pdf"))
		{
			relPath += ".xml";
		}
		return relPath;
	}
	
	public static String getLCDirectory(String a_backend, String a_version, String a_lc)
	{
		return getHelpDir() + getRelativeLCDirectory(a_backend, a_version, a_lc);
	}
	
	private static String getRelativeLCDirectory(String a_backend, String a_version, String a_lc)
	{
		String versionDirName = a_version;
		return a_backend + File.separatorChar + versionDirName + File.separatorChar + a_lc + File.separatorChar;
	}
	
	/**
	 * The first call runs a full scan to set the base.
	 */
	public static String getHelpDir()
	{
		if (m_eboksBasePathDir == null)
		{
			// initialize base dir
			getLCDirectories();
		}
		return m_eboksBasePathDir;
	}
	
	/**
	 * Stores the path without slash normalisation; the next scan still replaces it with its
	 * absolute form, or with its help subfolder.
	 */
	public static void setEBoksBasePath(String a_path)
	{
		m_eboksBasePathDir = checkPath(a_path);
	}
	
	/**
	 * Updates the index-and-search data source first and the navigation one second; the
	 * per-directory update below uses the opposite order.
	 */
	public static void updateIndex()
	{
		DataSourceContainer container = DataSourceContainer.createSilent(new IndexAndSearchDataSourceCreator());
		container.update();
		
		container = DataSourceContainer.createSilent(new NavigationDataSourceCreator());
		container.update();
	}
	
	public static void rebuildIndex()
	{
		DataSourceContainer container = DataSourceContainer.createSilent(new IndexAndSearchDataSourceCreator());
		container.rebuild();
		
		container = DataSourceContainer.createSilent(new NavigationDataSourceCreator());
		container.rebuild();
	}
	
	public static void rebuildIndex(String a_backend, String a_version, String a_lc)
	{
		DataSourceContainer container = DataSourceContainer.createSilent(new IndexAndSearchDataSourceCreator());
		container.rebuild(a_backend, a_version, a_lc);
		
		container = DataSourceContainer.createSilent(new NavigationDataSourceCreator());
		container.rebuild(a_backend, a_version, a_lc);
	}
	
	public static void updateIndex(String a_backend, String a_version, String a_lc)
	{
		DataSourceContainer container = DataSourceContainer.createSilent(new NavigationDataSourceCreator());
		container.update(a_backend, a_version, a_lc);
		
		container = DataSourceContainer.createSilent(new IndexAndSearchDataSourceCreator());
		container.update(a_backend, a_version, a_lc);
	}
	
	public static void deleteGeneratedFiles(String a_backend, String a_version, String a_lc)
	{
		DataSourceContainer container = DataSourceContainer.createSilent(new IndexAndSearchDataSourceCreator());
		container.deleteGeneratedFiles(a_backend, a_version, a_lc);
		
		container = DataSourceContainer.createSilent(new NavigationDataSourceCreator());
		container.deleteGeneratedFiles(a_backend, a_version, a_lc);
	}
	
	/**
	 * Call after the help directory changes: it rescans the tree and refreshes the data source
	 * containers.
	 */
	public static void changedHelpDir()
	{
		refreshLCDirectories();
		DataSourceContainer.refresh();
	}
	
	/**
	 * Prints the cached language directories, running the scan first if needed.
	 */
	public static void print(PrintStream a_printStream)
	{
		String[] dirs = getLCDirectories();
		
		a_printStream.println();
		a_printStream.println("All existing backend-version-language_code-directories:");
		a_printStream.println("-------------------------------------------------------");
		for (int i = 0; i < dirs.length; i++)
		{
			a_printStream.println(dirs[i]);
		}
		a_printStream.println();
	}
	
	/**
	 * Runs the same lookup under scenarios 1, 0, 3, 2 and 4 with the default language set to
	 * German. Exceptions are swallowed so every scenario runs, and 4 falls into the no-fallback
	 * branch.
	 */
	public static void main(String[] args)
	{
		setEBoksBasePath("c:/development/config/help");
		LogUtil.startLogging(System.out);
		LanguageToLCConverter.DEFAULT_LANGUAGE = "german";
		LanguageToLCConverter.DEFAULT_LC = "de";
		
		VersionFallbackHelper.setFallbackScenario(1);
		try {
			System.out.println("Fallback scenario: " + VersionFallbackHelper.getFallbackScenarioAsString());
			File f =FileUtil.getXMLFile("baanerp/tc/com/tccom0101s000", new InOutString("B61Uastndbladiebla"), new InOutString("nl"));
		} catch (Exception e) {}
		System.out.println("*************************************");
		VersionFallbackHelper.setFallbackScenario(0);
		try {
			System.out.println("Fallback scenario: " + VersionFallbackHelper.getFallbackScenarioAsString());
			File f = FileUtil.getXMLFile("baanerp/tc/com/tccom0101s000", new InOutString("B61Uastndbladiebla"), new InOutString("nl"));
		} catch (Exception e) {}
		System.out.println("*************************************");
		VersionFallbackHelper.setFallbackScenario(3);
		try {
			System.out.println("Fallback scenario: " + VersionFallbackHelper.getFallbackScenarioAsString());
			File f =FileUtil.getXMLFile("baanerp/tc/com/tccom0101s000", new InOutString("B61Uastndbladiebla"), new InOutString("nl"));
		} catch (Exception e) {}
		System.out.println("*************************************");
		VersionFallbackHelper.setFallbackScenario(2);
		try {
			System.out.println("Fallback scenario: " + VersionFallbackHelper.getFallbackScenarioAsString());
			File f =FileUtil.getXMLFile("baanerp/tc/com/tccom0101s000", new InOutString("B61Uastndbladiebla"), new InOutString("nl"));
		} catch (Exception e) {}
		System.out.println("*************************************");
		VersionFallbackHelper.setFallbackScenario(4);
		try {
			System.out.println("Fallback scenario: " + VersionFallbackHelper.getFallbackScenarioAsString());
			File f =FileUtil.getXMLFile("baanerp/tc/com/tccom0101s000", new InOutString("B61Uastndbladiebla"), new InOutString("nl"));
		} catch (Exception e) {}
	}
}
