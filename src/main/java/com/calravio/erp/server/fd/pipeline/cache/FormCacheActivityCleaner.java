package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.IOUtil;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.PipelineUtil;
import com.calravio.webtop.util.VersionInfo;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormCacheActivityCleaner {

	/** Logging for this class. */
	private static Logger LOG = Logger.getLogger(FormCacheActivityCleaner.class);

	/** Name of the DLL for calling the BAAN function. */
	private static final String DLL_NAME = "ottdllfgl.cm";
	/** Name of the BAAN function that returns the forms in an activity. */
	private static final String FUNCTION_NAME = "fgl.cm.get.forms.in.activity.or.private.vrc";

	/** Whether to run in preview mode (do not actually really delete anything). */
	private static boolean s_preview = false;

	/**
	 * Removes the activity (and private VRC) forms that are (potentially) no
	 * longer used/useful from the form cache.
	 * <p/>
	 * This method will go through all package VRCs available in the formcache
	 * that may be activity/private VRCs and will check which forms are
	 * <i>really</i> used/useful in the activities/private VRCs (according to
	 * the BAAN activity/private VRC definition) and will remove all others.
	 * This is done by traversing the cache, module directory per module
	 * directory, and removing obsolete files. Directories that are empty
	 * (after removal of the obsolete files) will be deleted as well.
	 * <p/>
	 * The operation can run both in preview mode (no actual deletion) and in
	 * "real" mode. Regardless of whether it is actually run in preview mode, a
	 * description of the operation will be added to the specified StringBuffer
	 * (so it can be shown to the end-user.)
	 * <p/>
	 * This method uses the field <code>s_preview</code> in order to determine
	 * whether to run in preview mode or for real.
	 * <p/>
	 * 
	 * @param a_connection
	 *            a Connection object to the BaanERP business system from which
	 *            the cache was generated
	 * @param a_outputMessages
	 *            a StringBuffer to which descriptions of the operations
	 *            performed are to be appended
	 */
	public void removeObsoleteActivityForms(final Connection a_connection, StringBuffer a_outputMessages) {
		// Counts only files that were actually deleted, so in preview mode or when every delete
		// fails the reported total stays zero.
		int count = 0;
		
		// Without a connection neither the host/BSE path nor the activity form lists can be built,
		// so nothing is touched and the message buffer is left as it was.
		if (a_connection == null) {
			LOG.error("Calling method \"removeObsoleteActivityForms\" without a Connection");
			return;
		}

		// A null buffer is swapped for a local one so the appends below never fail; the caller
		// then sees none of the messages.
		if (a_outputMessages == null) {
			a_outputMessages = new StringBuffer();
		}

		ConnectionData data = a_connection.getConnectionData();
		String host = data.getBackend();
		String bse = data.getBSE();

		// Get all VRCs in the cache that may be activity/private VRCs
		List<String> candidateVRCs = getPossibleActivityVRCsInCache(host, bse);

		// Retrieve the list of files (base names) in each activity/private VRC
		Map<String, List<String>> preservedFormsByVRC = new HashMap<String, List<String>>();
		// VRCs for which the function call returns null (not an active activity VRC, a call error
		// or unreadable XML) get no entry, so their directories are never cleaned below; a failed
		// lookup keeps files rather than deleting them.
		Iterator<String> vrcIterator = candidateVRCs.iterator();
		while (vrcIterator.hasNext()) {
			String vrc = vrcIterator.next();
			List<String> formsToBePreserved = getFormsInActivityVRC(vrc, a_connection);
			if (formsToBePreserved != null) {
				preservedFormsByVRC.put(vrc, formsToBePreserved);
			}
		}

		// This walk must follow the same language/package-VRC layout that getPackageVRCsInCache
		// used, or the keys of preservedFormsByVRC would never match a directory.
		File bseDir = new File(getFormcacheBSEDir(host, bse));

		// Cycle through language directories
		Iterator<File> languageDirs = getSubDirectories(bseDir, "l.+").iterator();
		while (languageDirs.hasNext()) {
			File langDir = languageDirs.next();
			// The language directories are selected by the pattern "l.+", so the name is at least
			// two characters and substring(1) cannot fail; for example "l2" gives language "2".
			String language = langDir.getName().substring(1); // strip leading "l"

			// Cycle through package VRC directories
			Iterator<File> pvrcDirs = getSubDirectories(langDir, null).iterator();
			while (pvrcDirs.hasNext()) {
				File pvrcDir = pvrcDirs.next();
				String packageVRC = pvrcDir.getName();
				// The same two-character strip as in getPossibleActivityVRCsInCache, so a name
				// such as "ab" plus ten more characters maps to the same key used there. A name
				// shorter than two characters would throw here.
				String vrc = packageVRC.substring(2); // strip the leading 2-character revision

				// Are we at the correct package VRC directory?
				if (preservedFormsByVRC.containsKey(vrc)) {
					// An empty list here is still an entry, so every file in this package VRC
					// directory becomes trash.
					List<String> dontRemove = preservedFormsByVRC.get(vrc);

					a_outputMessages.append("Processing Activity PVRC ").append(packageVRC)
							.append(" (language = ").append(language).append(")\n");

					// Get list of files to be deleted from the formcache and delete them all
					List<File> trash = getFilesToBeDeleted(pvrcDir, dontRemove);
					// The size is reported before deletion, so in preview mode it tells how many
					// files would go.
					a_outputMessages.append(trash.size()).append(" obsolete files found\n");

					Iterator<File> trashIterator = trash.iterator();
					while (trashIterator.hasNext()) {
						File deleteMe = trashIterator.next();
						a_outputMessages.append("  ").append(deleteMe.getName()).append(" ... ");

						// Preview is checked before delete() so that nothing on disk is changed in
						// preview mode.
						if (s_preview) {
							a_outputMessages.append("(not deleted -- preview only)\n");
						} else if (deleteMe.delete()) {
							a_outputMessages.append("successfully deleted\n");
							count++;
							if (LOG.isDebugEnabled()) {
								LOG.debug("Deleted file " + deleteMe.getAbsolutePath());
							}
						} else {
							// A failed delete is only logged and reported; the loop goes on with
							// the remaining files and the count is not raised.
							a_outputMessages.append("FAILED\n");
							LOG.info("Deletion failed for file "	+ deleteMe.getAbsolutePath());
						}
					}

					// Remove any empty directories left
					deleteEmptyDirectories(pvrcDir);

					// deleteEmptyDirectories may have removed pvrcDir itself, but it is only used
					// by name from here on.
					a_outputMessages.append("Done Activity PVRC ").append(packageVRC)
							.append(" (language = ").append(language).append(")\n");
				}
			}
		}

		// The total covers all languages and package VRCs processed in this call.
		a_outputMessages.append("\nTotal number of files deleted: ").append(count);
		a_outputMessages.append("\nFinished removing obsolete forms in Activity VRCs\n");
	}

	/**
	 * Returns a list of <code>File</code> objects representing the obsolete
	 * formgenerator version directories in the formcache.
	 * <p/>
	 * The formcache is organized in such a way that the actual cached files are
	 * stored in directories that are uniquely named according to a certain
	 * revision-mechanism. This method basically return all the cache dirs that
	 * represent <i>obsolete</i> versions of the (VTD) formgenerator.
	 * 
	 * @return a list of <code>File</code> objects representing the obsolete
	 *         formgenerator-version directories
	 */
	public List<File> getObsoleteVersionDirs() {
		List<File> result = new ArrayList<File>();

		// Versions are siblings of the current version directory, so its parent is the common
		// root.
		File versionsParent = new File(getFormcacheCurrentVersionDir()).getParentFile();
		// Get all directories starting with "v" followed by at least 1 digit
		List<File> allVersions = getSubDirectories(versionsParent, "^v\\d+");
		String currentVersion = VersionInfo.getFormGeneratorVersion();

		Iterator<File> versionsIterator = allVersions.iterator();
		while (versionsIterator.hasNext()) {
			File versionDir = versionsIterator.next();
			// All directories not being the current version are obsolete
			if (! versionDir.getName().equals(currentVersion)) {
				result.add(versionDir);
			}
		}

		return result;
	}

	/**
	 * Removes all obsolete version-directories from the form cache.
	 * <p/>
	 * Searches for all obsolete version directories and removes them completely
	 * and recursively.
	 * 
	 * @param a_outputMessages a StringBuffer to which descriptions of the operations
	 *            performed are to be appended
	 */
	public void removeObsoleteVersionDirs(StringBuffer a_outputMessages) {
		// As in removeObsoleteActivityForms, a null buffer is swapped for a local one, so the
		// messages go nowhere.
		if (a_outputMessages == null) {
			a_outputMessages = new StringBuffer();
		}
		
		// Delete them
		Iterator<File> obsoleteVersionDirs = getObsoleteVersionDirs().iterator();
		while (obsoleteVersionDirs.hasNext()) {
			File obsoleteDir = obsoleteVersionDirs.next();
			a_outputMessages.append("Deleting directory \"").append(obsoleteDir.getName()).append("\" ... ");
			// Whole subtrees are removed here; there is no preview check in this method.
			boolean success = IOUtil.deleteDirectoryRecursively(obsoleteDir);
			if (! success) {
				a_outputMessages.append("FAILED\n");
				LOG.info("Deletion of obsolete directory " + obsoleteDir.getAbsolutePath() + " did not succeed (completely)");
			} else {
				a_outputMessages.append("OK\n");
				if (LOG.isDebugEnabled()) {
					LOG.debug("Obsolete directory " + obsoleteDir.getAbsolutePath() + " has been deleted");
				}
			}
		}

		a_outputMessages.append("Finished removing old formgenerator versions\n");
	}

	/**
	 * Recursively removes (<i>all</i>) empty directories starting from the root
	 * directory specified.
	 * <p/>
	 * Processes each sub-directory (including the specified root directory) and
	 * removes all directories that have no (sub)directories and files left.
	 * 
	 * @param a_dir
	 *            root of the directory (structure) to be processed
	 * @return <code>true</code> if the specified root directory was completely
	 *         deleted, otherwise <code>false</code>
	 */
	private boolean deleteEmptyDirectories(File a_dir) {
		// Starts true so an empty directory, whose loop runs zero times, is deleted.
		boolean success = true;

		if (a_dir.isDirectory()) {
			// Every entry is recursed into; a plain file returns false, which keeps all its parent
			// directories.
			String[] dirEntries = a_dir.list();
			// Process sub-directories
			for (int i = 0; i < dirEntries.length; i++) {
				// The non-short-circuit &= makes sure every subtree is still visited after one
				// fails, so all empty branches go even if a sibling is kept.
				success &= deleteEmptyDirectories(new File(a_dir, dirEntries[i]));
			}

			// If subdirectories were all removed, this one might be empty too
			// and may be removed if so
			if (success) {
				// Only reached when all children were deleted, so delete() is expected to find an
				// empty directory. The root passed in is also removed if it ends up empty.
				success = a_dir.delete();
				if (!success) {
					LOG.error("Failed to remove directory "	+ a_dir.getAbsolutePath());
				} else if (LOG.isDebugEnabled()) {
					LOG.debug("Removed empty directory " + a_dir.getAbsolutePath());
				}
			}
		} else {
			// Not a directory -- never remove a file
			success = false;
		}
		
		return success;
	}

	/**
	 * Returns the list of files which are to be deleted from the formcache.
	 * <p/>
	 * According to the forms specified in a_preserveForms, will construct
	 * a list of files which can be deleted (these are all other files) so that
	 * the files represented by the specified list of forms will not be deleted.
	 * 
	 * @param a_pvrcDir
	 *            package VRC directory in the formcache in which the deletable
	 *            files are to be found
	 * @param a_preserveForms
	 *            list of formcodes (including program variant) representing the
	 *            files that must <i>not</i> be (recursively) deleted
	 * @return a list of <code>File</code> objects representing files that can be
	 *         deleted from the formcache
	 */
	private List<File> getFilesToBeDeleted(File a_pvrcDir, List<String> a_preserveForms) {
		// Files are matched by name prefix per module directory, not by exact name.
		List<File> result = new ArrayList<File>();
		Map<String, List<String>> formsByModule = new HashMap<String, List<String>>();

		// Build map of forms that must be preserved for quick look-up
		Iterator<String> it = a_preserveForms.iterator();
		while (it.hasNext()) {
			String formcode = it.next();
			// The first five characters of a formcode are taken as the module (module directory)
			// name; a formcode shorter than five characters throws here.
			String module = formcode.substring(0, 5);
			// The leftmost part of each file name (all files belonging to that form) will be the entire formcode
			// except the rightmost character representing the program variant
			String filenameStart = formcode.substring(0, formcode.length() - 1);

			// Several forms of one module share one list, so each module directory is scanned
			// against all of them.
			if (! formsByModule.containsKey(module)) {
				formsByModule.put(module, new ArrayList<String>());
			}
			formsByModule.get(module).add(filenameStart);
		}

		// Enumerate all application codes in the package VRC directory
		String[] moduleDirs = a_pvrcDir.list();
		// Entries of the package VRC directory are all treated as module directories; for a plain
		// file list() returns null and the loops below would fail on it.
		for (int i = 0; i < moduleDirs.length; i++) {
			File moduleDir = new File(a_pvrcDir, moduleDirs[i]);
			String[] allFiles = moduleDir.list();

			// A module with no preserved forms skips this block, so all of its files go to the
			// trash list.
			if (formsByModule.containsKey(moduleDirs[i])) {
				// Retain all forms that have an entry below the current
				// application code in the formsByModule map
				// (all others are to be removed)
				Iterator<String> keepThese = formsByModule.get(moduleDirs[i]).iterator();
				while (keepThese.hasNext()) {
					String keepThis = keepThese.next();

					for (int j = 0; j < allFiles.length; j++) {
						String fileName = allFiles[j];
						if (fileName != null && fileName.startsWith(keepThis)) {
							if (LOG.isDebugEnabled()) {
								LOG.debug("Preserving " + fileName	+ " in " + a_pvrcDir.getName() + "/" + moduleDir.getName());
							}
							// Nulling the slot marks the file as kept and keeps the later prefixes
							// from matching it again.
							allFiles[j] = null;
						}
					}
				}
			}

			// Add all non-retained files to the list of files to be removed
			for (int j = 0; j < allFiles.length; j++) {
				// Only direct children are returned; subdirectories inside a module directory are
				// listed as files to delete, and File.delete() fails on them unless they are
				// empty.
				if (allFiles[j] != null) {
					result.add(new File(moduleDir, allFiles[j]));
				}
			}
		}

		return result;
	}

	/**
	 * Returns a list of possible activity/private VRCs found in the formcache
	 * for the specified host/BSE.
	 * <p/>
	 * In the formcache, all session codes pop up as package VRCs. Activity
	 * VRCs, however, are subsets of these (i.e., the same code + a revision).
	 * This method keeps only the package VRCs that match that layout and
	 * returns them without the revision.
	 * <p/>
	 * 
	 * @param a_host
	 *            code of the host system on which the formcache is located
	 * @param a_bse
	 *            code of the BSE from which the formcache was generated
	 * @return a list of possible activity/private VRCs
	 */
	private List<String> getPossibleActivityVRCsInCache(String a_host, String a_bse) {
		// Without a host or BSE no cache path can be built, so no VRC is a candidate and nothing
		// is cleaned.
		if (a_host == null || a_bse == null) {
			return Collections.emptyList();
		}
		
		List<String> result = new ArrayList<String>();

		Iterator<String> packageVRCs = getPackageVRCsInCache(a_host, a_bse).iterator();
		while (packageVRCs.hasNext()) {
			String pvrc = packageVRCs.next();
			// Discard all VRCs not matching [a-zA-Z0-9_]{8}[0-9]{4}
			if (Pattern.matches("^\\w{8}\\d{4}", pvrc)) {
				// Strip off the first 2 characters (the revision) so only the VRC remains
				String vrc = pvrc.substring(2);
				// Make sure to list every VRC only once
				if (! result.contains(vrc)) {
					result.add(vrc);
				}
			}
		}

		return result;
	}

	/**
	 * Determines the root directory of the formcache.
	 * <p/>
	 * The root directory is determined based on the <code>java.forms.dir</code> property. If not
	 * set, it is calculated by appending "applets" to the webapp folder.
	 * 
	 * @return the root directory of the formcache
	 */
	private String getFormcacheRootDir() {
		String cacheDir = WebtopProperties.getInstance().getProperty("BaanERP", "java.forms.dir");
		//if there isn't an override setting, we compute one
		if (cacheDir != null) {
			return cacheDir;
		} else {
			String webappDir = WebtopUtils.getFullHTMLDirectory();
			cacheDir = webappDir + "applets";
		}
		
		return cacheDir;
	}

	/**
	 * Determines the root directory of the formcache for the current version.
	 * <p/>
	 * The directory of the current version is determined based on the cache
	 * root, the "core" directory of the cache (<code>com.calravio.javaforms</code>,
	 * with path separators instead of dots) and the formgenerator version.
	 * 
	 * @return the root directory of the formcache for the current version
	 * @see com.calravio.webtop.util.VersionInfo#getFormGeneratorVersion()
	 */
	private String getFormcacheCurrentVersionDir() {
		String rootPath = getFormcacheRootDir();
		// For example "com.calravio.javaforms" becomes "com/calravio/javaforms" on Unix.
		String initialPackages = "com.calravio.javaforms".replace('.', File.separatorChar);
		String currentVersion = VersionInfo.getFormGeneratorVersion();
		return rootPath + File.separator + initialPackages + File.separator + currentVersion;
	}

	/**
	 * Determines the root directory of the current formcache for the specified BSE code.
	 * 
	 * @param a_host
	 *            code of the host system on which the formcache is located
	 * @param a_bse
	 *            code of the BSE for which the formcache was generated
	 * @return the root directory of the formcache for the current formgenerator
	 *         version and the specified host and BSE
	 * @see com.calravio.webtop.util.VersionInfo#getFormGeneratorVersion()
	 */
	private String getFormcacheBSEDir(String a_host, String a_bse) {
		assert a_host != null;
		assert a_bse != null;
		
		// Host and BSE are lower-cased and made valid Java names, the same conversion
		// FormCacheDisposer applies to its path elements, so both see the same directories.
		String bsePath = getFormcacheCurrentVersionDir() + File.separator
				+ PipelineUtil.makeValidJava(a_host.toLowerCase()) + File.separator
				+ PipelineUtil.makeValidJava(a_bse.toLowerCase());
		return bsePath;
	}

	/**
	 * Retrieves all (versioned) package VRCs in the formcache for the specified
	 * host and BSE codes.
	 * 
	 * @param a_host
	 *            code of the host system on which the formcache is located
	 * @param a_bse
	 *            code of the BSE from which the formcache was generated
	 * @return a list of package VRCs (exactly as available in the formcache)
	 *         for which formcache exists.
	 */
	private List<String> getPackageVRCsInCache(String a_host, String a_bse) {
		assert a_host != null;
		assert a_bse != null;
		
		List<String> result = new ArrayList<String>();

		File bseDir = new File(getFormcacheBSEDir(a_host, a_bse));
		// Only directories whose names start with "l" and have at least one more character are
		// seen as language directories.
		Iterator<File> languageDirs = getSubDirectories(bseDir, "l.+").iterator();
		while (languageDirs.hasNext()) {
			File langDir = languageDirs.next();
			Iterator<File> pvrcDirs = getSubDirectories(langDir, null).iterator();
			while (pvrcDirs.hasNext()) {
				String packageVRC = pvrcDirs.next().getName();
				// Make sure every PVRC only pops up once in the result list
				if (! result.contains(packageVRC)) {
					result.add(packageVRC);
				}
			}
		}

		return result;
	}

	/**
	 * Returns a list of subdirectories of the specified root directory that match the specified
	 * pattern.
	 * <p/>
	 * Searches through all subdirectories and returns <code>File</code> objects for all
	 * directories whose <b>base name</b> (name without path) matches the specified regular
	 * expression. If <code>a_regex</code> is <code>null</code>, no filtering is applied and all
	 * subdirectories will be returned.
	 * <p/>
	 * For regular expression matching, the Java standard <code>Pattern</code> class is used, and
	 * the <code>matches()</code> method is used for filtering.
	 * 
	 * @param a_directory
	 *            root directory of which the subdirectories are to be returned
	 * @param a_regex
	 *            regular expression to filter the subdirectories on <i>before</i> adding them
	 *            to the result list
	 * @return a list of subdirectories under <code>a_directory</code> matching <code>a_regex</code>
	 */
	private List<File> getSubDirectories(File a_directory, String a_regex) {
		assert a_directory != null;
		
		List<File> result = new ArrayList<File>();

		// A missing or non-directory root gives an empty list rather than an error, so a BSE
		// without a cache just does nothing.
		if (a_directory.exists() && a_directory.isDirectory()) {
			String[] dirEntries = a_directory.list();
			for (int i = 0; i < dirEntries.length; i++) {
				File dirEntry = new File(a_directory, dirEntries[i]);
				// The regex must match the whole base name, so "l.+" means an "l" followed by one
				// or more characters.
				if (dirEntry.isDirectory() && (a_regex == null || Pattern.matches(a_regex, dirEntries[i]))) { 
					result.add(dirEntry);
				}
			}
		}

		return result;
	}
	
	/**
	 * Returns a list of form (base) names contained in the specified activity or private
	 * VRC.
	 * <p/>
	 * Calls the Baan function that lists the forms in the specified VRC, if it is an
	 * active activity or private VRC. The Baan function returns an XML document that
	 * is parsed, and base names of the forms are returned in a list of strings.
	 * <p/>
	 * If the specified VRC is not an active activity VRC, <code>null</code> will be returned.
	 * <p/>
	 * 
	 * @param a_VRC
	 *            code of the (package) VRC for which are forms are to be listed
	 * @param a_connection
	 *            <code>Connection</code> object to use for calling the Baan dll function
	 * @return a list of formcodes representing the
	 *         forms in the specified activity/private VRC or <code>null</code>
	 *         if the VRC is not an active activity/private VRC
	 */
	private List<String> getFormsInActivityVRC(String a_VRC, Connection a_connection) {
		List<String> result = null;

		String vers = "";
		String rele = "";
		String cust = "";

		// Split the VRC in 3 parts: version, release and customization 
		int vrcLength = a_VRC.length();
		// A VRC of up to three characters gives only a version part. Underscores in the version
		// become dots.
		if (vrcLength < 4) {
			vers = a_VRC.replace('_', '.');
		} else {
			// For example "7_6_a_ab_cd" gives version "7.6." trimmed to "7.6", release "a_"
			// trimmed to "a", and customization "ab.cd".
			vers = a_VRC.substring(0, 4).replace('_', '.');
			// Strip any trailing .'s
			while (vers.endsWith(".")) {
				vers = vers.substring(0, vers.length() - 1);
			}
			// With four or five characters the remainder is the release as is, without trimming
			// underscores, and customization stays empty.
			if (vrcLength < 6) {
				rele = a_VRC.substring(4);
			} else {
				rele = a_VRC.substring(4, 6);
				// Strip any trailing _'s
				while (rele.endsWith("_")) {
					rele = rele.substring(0, rele.length() - 1);
				}
				cust = a_VRC.substring(6).replace('_', '.');
			}
		}

		// Build the BaanDllCall object, including the arguments
		BaanDLLCall call  = a_connection.createDLLCall(DLL_NAME, FUNCTION_NAME, "i8", null);
		Parameter in_vers = new Parameter("i.vers", "in");
		in_vers.setValue(vers);
		Parameter in_rele = new Parameter("i.rele", "in");
		in_rele.setValue(rele);
		Parameter in_cust = new Parameter("i.cust", "in");
		in_cust.setValue(cust);
		Parameter out_forms = new Parameter("o.forms", "out");
		out_forms.setType("node");
		call.setParameters(new Parameter[] { in_vers, in_rele, in_cust, out_forms });

		try {
			// The connection is opened lazily, so the caller may pass a connection that is not
			// connected yet.
			if (! a_connection.isOpen()) {
				a_connection.connect();
			}
			call.execute();
		} catch (BaanConnectionException e) {
			e.printStackTrace();
			return null;
		} catch (BaanDLLCallException ex) {
			ex.printStackTrace();
			return null;
		}
		
		// Determine result of the function call from return value
		long returnValue = call.getReturnLongValue();
		// 0 means an active activity or private VRC with XML in o.forms; 1 means not such a VRC.
		// Other values are errors, and in both of those cases null is returned.
		if (returnValue == 0) {
			// Function returned XML in o.forms -> this is an (active) activity VRC
			if (LOG.isDebugEnabled()) {
				LOG.debug("VRC " + a_VRC + " is an activity VRC");
				LOG.debug(out_forms.toString());
			}
			try {
				// Parse the XML response, build a list of form names from it
				Node output = out_forms.getXMLValue();
				// The expected XML is root, then an activity element whose children are each one
				// form; every child node, text nodes included, gives a list entry.
				Node activity = output.getFirstChild();
				NodeList forms = activity.getChildNodes();
				int nrForms = forms.getLength();
				LOG.debug("Found " + nrForms + " form(s) in activity");
				result = new ArrayList<String>(nrForms);
				for (int i = 0; i < nrForms; i++) {
					Node form = forms.item(i);
					String formName = form.getTextContent();
					result.add(formName);
				}
			} catch (NullPointerException ex) {
			    // This happens if the XML returned by the Baan function does not have the
			    // expected structure
			    LOG.error("Unexpected error in XML returned by DLL call \"" + DLL_NAME + "::" + FUNCTION_NAME + "\":\n" + out_forms.toString());
			}
		} else if (returnValue == 1) {
			// Function returned 1 -> this VRC is not an activity VRC (or not an *active* activity VRC)
			if (LOG.isDebugEnabled()) {
				LOG.debug("VRC " + a_VRC + " is NOT an (active) activity VRC");
			}
		} else {
			LOG.error("DLL call \"" + DLL_NAME + "::" + FUNCTION_NAME + "\" returned an error -- returnValue = " + returnValue);
		}
		
		return result;
	}

	/**
	 * Simple command line tool for cleaning up the form cache.
	 * <p/>
	 * This tool provides a command line interface for calling the form cache
	 * cleaning methods of this class.
	 * <p/>
	 * Parameter descriptions:
	 * <table cellspacing="0">
	 * <tr>
	 * <th>Option</th>
	 * <th>Description</th>
	 * </tr>
	 * <tr>
	 * <td nowrap valign="top">-c, --configdir [directory]</td>
	 * <td>location of the conf directory (containing the WebtopProperties.xml
	 * file) for the specified environment.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap valign="top">-w, --webappdir [directory]</td>
	 * <td>location of the webapp directory for the specified environment.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap valign="top">-e, --environment [environment]</td>
	 * <td>the ERPLN environment.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap valign="top">-u, --user [username]</td>
	 * <td>ERPLN username to connect to the specified environment.</td>
	 * </tr>
	 * <tr>
	 * <td nowrap valign="top">-p, --password [password]</td>
	 * <td>password of the specified ERPLN user.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param a_args the specified command line arguments
	 */
	public static void main(String[] a_args) {
		final AutoHelpParser parser = new AutoHelpParser();
		final CmdLineParser.Option configDirOption = parser.addHelp(parser.addStringOption('c', "configdir"), "Path of the WebTop configuration directory (containing \"WebtopProperties.xml\") (required)");
		final CmdLineParser.Option webappDirOption = parser.addHelp(parser.addStringOption('w', "webappdir"), "Path of the WebTop web application directory (required)");
		final CmdLineParser.Option environmentOption = parser.addHelp(parser.addStringOption('e', "environment"), "Environment for which to clean the form cache (required)");
		final CmdLineParser.Option userOption = parser.addHelp(parser.addStringOption('u', "user"), "User name for logging on to the specified environment (required)");
		final CmdLineParser.Option passwordOption = parser.addHelp(parser.addStringOption('p', "password"), "Password for logging on to the specified environment (required)");

		try {
			// A true result means help was asked for and printed, so the tool exits with success
			// without doing anything.
			if (parser.parseWithHelpCheck(a_args)) {
				System.exit(0);
			}
		} catch (CmdLineParser.IllegalOptionValueException ex) {
			printErrorAndExit(ex.getMessage(), parser);
		} catch (CmdLineParser.UnknownOptionException ex) {
			printErrorAndExit(ex.getMessage(), parser);
		}

		String configDir = (String) parser.getOptionValue(configDirOption);
		if (configDir == null) {
			printErrorAndExit("Configuration directory not specified", parser);
		}

		File configFile = new File(configDir + File.separator + "WebtopProperties.xml");
		if (! configFile.exists()) {
			printErrorAndExit("\"WebtopProperties.xml\" not found in specified configuration directory", parser);
		}
		// The config path must be set before WebtopProperties.getInstance(), which reads from it.
		WebtopUtils.setWebtopConfigPath(configDir);
		
		WebtopProperties wtProps = WebtopProperties.getInstance();
		String cacheDir = wtProps.getProperty("BaanERP", "java.forms.dir");
		// The web application directory is needed only when java.forms.dir is not set, since only
		// then is the cache root built from it.
		if (cacheDir == null) {
			String webappDir = (String) parser.getOptionValue(webappDirOption);
			if (webappDir == null) {
				printErrorAndExit("Web application directory not specified", parser);
			}

			// A trailing separator is added because the cache root is built by plain appending of
			// "applets".
			if (! webappDir.endsWith(File.separator)) {
				webappDir += File.separator;
			}
			System.setProperty("WT_WEBAPPPATH", webappDir);
		}

		String environment = (String) parser.getOptionValue(environmentOption);
		if (environment == null) {
			printErrorAndExit("Environment not specified", parser);
		}
		Collection<String> allEnvironments = wtProps.getBaanEnvironments();
		if (! allEnvironments.contains(environment)) {
			System.err.println("ERROR: Invalid environment specified");
			System.err.println("Valid names are:");
			Iterator<String> it = allEnvironments.iterator();
			while (it.hasNext()) {
				String env = it.next();
				System.err.println("    " + env);
			}
			System.exit(1);
		}

		String username = (String) parser.getOptionValue(userOption);
		if (username == null) {
			printErrorAndExit("User name not specified", parser);
		}
		// A missing password is passed as an empty string rather than null.
		String password = (String) parser.getOptionValue(passwordOption, "");
		ConnectionByEnvironment conn = new ConnectionByEnvironment(environment, username, password);

		try {
			// Logon is checked up front so that a bad user or password stops the tool before any
			// cache walk.
			conn.validate();
		} catch (BaanConnectionException ex) {
			System.err.println("Unable to connect to the ERPLN system: " + ex.getMessage());
			System.exit(1);
		}

		FormCacheActivityCleaner cleaner = new FormCacheActivityCleaner();
		StringBuffer messages = new StringBuffer();
		// The command line never turns on preview mode, so this run always deletes.
		cleaner.removeObsoleteActivityForms(conn, messages);
		System.out.println(messages.toString());
		System.exit(0);
	}

	/**
	 * Convenience routine for printing an error message followed by usage information.
	 * <p/>
	 * 
	 * @param a_message error message to print
	 * @param a_parser AutoHelpParser used for printing the usage information
	 */
	private static void printErrorAndExit(String a_message, AutoHelpParser a_parser) {
		System.err.println("ERROR: " + a_message);
		printUsageAndExit(a_parser);
	}

	/**
	 * Convenience routine for printing usage information and exiting.
	 * <p/>
	 * 
	 * @param a_parser AutoHelpParser to receive usage information from
	 */
	private static void printUsageAndExit(AutoHelpParser a_parser) {
		a_parser.printUsage();
		System.exit(1);
	}
}
