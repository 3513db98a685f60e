package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.erp.server.fd.pipeline.document.ConversionInfo;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.PipelineUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for determining available information in the XFE dump directory
 * of the file document cache.
 * The XFE dump directory contains at the top level one directory level for
 * each available hostname. In this hostname directory, there are one ore more
 * BSE directories. In these BSE directories, one ore more directories for each
 * package combination can be found. In these package combination directories,
 * one or more language directories can be found. In this language directories,
 * the actual XFE dump files can be found.
 */
public class XFECacheInfo {

  /** File filter for accepting directories. */
  private static final FileFilter DIRFILTER = new FileFilter() {
    /**
     * {@inheritDoc}
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File a_file) {
      // Only directories pass, so plain files lying at any level of the dump tree never show up as
      // hostnames, BSEs, package combinations or languages.
      return a_file.isDirectory();
    }
  };

  /** File filter for accepting XFE dump files. */
  private static final FileFilter XFEFILTER = new FileFilter() {
    /**
     * {@inheritDoc}
     * @see java.io.FileFilter#accept(java.io.File)
     */
    public boolean accept(File a_file) {
      String name = a_file.getName();
      int dotIndex = name.lastIndexOf('.');
      // The text from the last dot on is compared to the extension, so "a.b.xml" is accepted and
      // "xml" or "a.XML" are not; the comparison is case sensitive.
      return dotIndex != -1 && XFE_EXTENSION.equals(name.substring(dotIndex));
    }
  };

  /** File name filter for accepting XFE dump files. */
  private static final FilenameFilter XFENAMEFILTER = new FilenameFilter() {
    /**
     * {@inheritDoc}
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    public boolean accept(File a_dir, String a_filename) {
      int dotIndex = a_filename.lastIndexOf('.');
      // Same test as XFEFILTER but applied to a bare name, for use with File.list where no File
      // object is built.
      return dotIndex != -1 && XFE_EXTENSION.equals(a_filename.substring(dotIndex));
    }
  };

  /** XFE dump file extension. */
  public static final String XFE_EXTENSION = ".xml";

  /**
   * Private constructor; this class only offers static methods.
   */
  private XFECacheInfo() {
  }

  /**
   * Gets the existing hostname directories from the XFE dump directory
   * of the cache.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @return The array with the existing hostname directories
   * (null if no directory exists).
   */
  public static File[] getHostnameDirs(String a_xfeDir) {
    return getHostnameDirs(new File(a_xfeDir));
  }

  /**
   * Gets the existing hostname directories from the XFE dump directory
   * of the cache.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @return The array with the existing hostname directories
   * (null if no directory exists).
   */
  public static File[] getHostnameDirs(File a_xfeDir) {
    File dir = a_xfeDir;

    // File.listFiles returns null, not an empty array, when the directory is missing or cannot be
    // read; getNames turns that null into an empty array.
    return dir.listFiles(DIRFILTER);
  }

  /**
   * Gets the hostname file for the given conversion info object from the cache.
   * @param a_conversionInfo The conversion info object for which the host
   * directory file needs to be obtained.
   * @return The host directory file needs to be obtained for the
   * given conversion info object.
   */
  public static File getHostDir(ConversionInfo a_conversionInfo) {
    File xfeRootDir = new File(a_conversionInfo.getXfeRootDir());
    // The hostname is lower-cased before it is made a valid directory name, so every caller that
    // builds this path must lower-case first in the same order or it will look in a different
    // directory.
    return new File(xfeRootDir,
        PipelineUtil.makeValidDirName(a_conversionInfo.getHostname().toLowerCase()));
  }

  /**
   * Gets the BSE file for the given conversion info object from the cache.
   * @param a_conversionInfo The conversion info object for which the BSE
   * file needs to be obtained.
   * @return The BSE file for the given conversion info object.
   */
  public static File createBseDirFile(ConversionInfo a_conversionInfo) {
    // Lower-cased like the hostname; the package combination and language levels elsewhere are not
    // lower-cased, so their case must match on disk.
    return new File(getHostDir(a_conversionInfo),
        PipelineUtil.makeValidDirName(a_conversionInfo.getBse().toLowerCase()));
  }

  /**
   * Gets the BSE directories for a given conversion info object.
   * @param a_conversionInfo The conversion info object.
   * @return The existing BSE directries for the given conversion info object.
   * ({@code null} if no directory exists).
   */
  public static File[] getBseDirs(ConversionInfo a_conversionInfo) {
    // The hostname reaches the String overload already lower-cased and made valid, while direct
    // callers of the overloads pass the directory name as is.
    return getBseDirs(a_conversionInfo.getXfeRootDir(),
      PipelineUtil.makeValidDirName(a_conversionInfo.getHostname().toLowerCase()));
  }

  /**
   * Gets the existing BSE directries for a given hostname.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @param a_hostname The hostname to read the BSE directories for.
   * @return The existing BSE directries for the given hostname.
   * ({@code null} if no directory exists).
   */
  public static File[] getBseDirs(String a_xfeDir, String a_hostname) {
    // No conversion is applied here, so a_hostname must already be the on-disk directory name,
    // such as one returned by getHostnames.
    File dir = new File(a_xfeDir, a_hostname);

    return dir.listFiles(DIRFILTER);
  }

  /**
   * Gets the existing BSE directries for a given hostname.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @param a_hostname The hostname to read the BSE directories for.
   * @return The existing BSE directries for the given hostname.
   * ({@code null} if no directory exists).
   */
  public static File[] getBseDirs(File a_xfeDir, String a_hostname) {
    File dir = new File(a_xfeDir, a_hostname);

    return dir.listFiles(DIRFILTER);
  }

  /**
   * Gets the existing package combination directries for a given environment.
   * @param a_conversionInfo The conversion info object to
   * get the package directories for.
   * @return The existing package combination directries for a given environment.
   * ({@code null} if no directory exists).
   */
  public static File[] getPackageCombinationDirs(ConversionInfo a_conversionInfo) {
    // Built by string concatenation with File.separator rather than nested File objects, which
    // yields the same path as getHostDir and createBseDirFile only as long as both apply the same
    // lower-casing and name conversion.
    File dir = new File(a_conversionInfo.getXfeRootDir() + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getHostname().toLowerCase()) + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getBse().toLowerCase()));

    return dir.listFiles(DIRFILTER);
  }

  /**
   * Gets the existing language directries for a given environment.
   * @param a_conversionInfo The conversion info object to
   * get the language directories for.
   * @return The existing language directries for a given environment.
   * ({@code null} if no directory exists).
   */
  public static File[] getLanguageDirs(ConversionInfo a_conversionInfo) {
    File dir = new File(a_conversionInfo.getXfeRootDir() + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getHostname().toLowerCase()) + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getBse().toLowerCase()) + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getPackComb()));

    return dir.listFiles(DIRFILTER);
  }

  /**
   * Gets the XFE working directory for a given conversion info object.
   * @param a_conversionInfo The conversion info object to
   * get the working directory for.
   * @return The language directory holding the XFE dump files for the
   * given conversion info object.
   */
  public static File getXFEWorkingDir(ConversionInfo a_conversionInfo) {
    // The returned directory is not checked for existence; callers that list it get null when any
    // level of the path is missing.
    File dir = new File(a_conversionInfo.getXfeRootDir() + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getHostname().toLowerCase()) + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getBse().toLowerCase()) + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getPackComb()) + File.separator +
        PipelineUtil.makeValidDirName(a_conversionInfo.getLanguage()));

    return dir;
  }

  /**
   * Gets the existing XFE dump files for a given conversion info object.
   * @param a_conversionInfo The conversion info object to
   * get the file document XFE dump files for.
   * @return The array of existing XFE dump files for the given conversion
   * info object. (null if no file exists).
   */
  public static File[] getXfeFiles(ConversionInfo a_conversionInfo) {
    // Null when the language directory does not exist; XFEDumpConverter.convert treats null and an
    // empty array alike.
    return getXFEWorkingDir(a_conversionInfo).listFiles(XFEFILTER);
  }

  /**
   * Gets the names of the existing XFE dump files for a given conversion info object.
   * @param a_conversionInfo The conversion info object to
   * get the file document XFE dump files for.
   * @return The array with the names of the existing XFE dump files for the
   * given conversion info object. (null if no file exists).
   */
  public static String[] getXfeFileNames(ConversionInfo a_conversionInfo) {
    return getXFEWorkingDir(a_conversionInfo).list(XFENAMEFILTER);
  }

  /**
   * Gets the existing hostnames from the XFE dump directory of the cache.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @return The array with the names of the existing hostname directories
   * (empty array if no directory exists).
   */
  public static String[] getHostnames(String a_xfeDir) {
    // Never null: a missing XFE dump directory yields an empty array through getNames.
    return getNames(getHostnameDirs(a_xfeDir));
  }

  /**
   * Gets the existing hostnames from the XFE dump directory of the cache.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @return The array with the names of the existing hostname directories
   * (empty array if no directory exists).
   */
  public static String[] getHostnames(File a_xfeDir) {
    return getNames(getHostnameDirs(a_xfeDir));
  }

  /**
   * Gets the existing BSE's for a given hostname.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @param a_hostname The hostname to read the BSE directories for.
   * @return The existing BSE directries for the hostname.
   * (empty array if no directory exists).
   */
  public static String[] getBses(File a_xfeDir, String a_hostname) {
    return getNames(getBseDirs(a_xfeDir, a_hostname));
  }

  /**
   * Gets the existing BSE's for a given hostname.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @param a_hostname The hostname to read the BSE directories for.
   * @return The existing BSE directries for the hostname.
   * (empty array if no directory exists).
   */
  public static String[] getBses(String a_xfeDir, String a_hostname) {
    return getNames(getBseDirs(a_xfeDir, a_hostname));
  }

  /**
   * Gets the package combinations for a given environment.
   * @param a_conversionInfo The conversion info object
   * to get the package directories for.
   * @return The existing package combinations directries
   * (empty array if no directory exists).
   */
  public static String[] getPackageCombinations(ConversionInfo a_conversionInfo) {
    return getNames(getPackageCombinationDirs(a_conversionInfo));
  }

  /**
   * Gets the existing languages for a given environment.
   * @param a_conversionInfo The conversion info object
   * to get the language directories for.
   * @return The existing langauges for a given environment.
   * (empty array if no directory exists).
   */
  public static String[] getLanguages(ConversionInfo a_conversionInfo) {
    return getNames(getLanguageDirs(a_conversionInfo));
  }

  /**
   * Builds the environment list with the environments that are configured
   * in the WebtopProperties and have an entry in the cache.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @return The sorted list of configured environments that have
   * file documents in the cache.
   */
  public static List<String> buildEnvironmentList(String a_xfeDir) {
    List<String> environmentList = new ArrayList<String>();
    WebtopProperties properties =
        WebtopProperties.getInstance();
    // The map is built once from the disk tree, so the per-environment lookups below do no further
    // directory listing.
    Map<String, List<String>> cacheEnvironmentMap = createCacheEnvironmentMap(a_xfeDir);

    for (String environment : properties.getBaanEnvironments()) {
      String hostnameInEnv =
        properties.getBaanEnvironmentParam(environment, "HOST");
      // The configured hostname goes through makeValidDirName first and is lower-cased after, the
      // reverse of the order used when the cache paths are built; both must produce the same key
      // for the environment to be found.
      List<String> bses = cacheEnvironmentMap.get(PipelineUtil.makeValidDirName(hostnameInEnv).toLowerCase());

      // A null list means no directory for this host exists in the cache, so the environment is
      // left out.
      if (bses != null) {
        String bseInEnv =
          properties.getBaanEnvironmentParam(environment, "BSE");

          // An environment is listed only when both its host and its BSE directory exist in the
          // cache.
          if (bses.contains(PipelineUtil.makeValidDirName(bseInEnv).toLowerCase())) {
          environmentList.add(environment);
        }
      }
    }

    // Sorted by environment name in natural String order, which is case sensitive.
    Collections.sort(environmentList);
    return environmentList;
  }

  /**
   * Creates a Map containing the hostnames in the XFE cache dump folder as the keys
   * and a list of BSE's as the value for that key.
   * @param a_xfeDir The XFE dump folder of the file document cache.
   * @return The Map with all the hostname/BSE entries.
   */
  private static Map<String, List<String>> createCacheEnvironmentMap(final String a_xfeDir) {
    Map<String, List<String>> cacheEnvironmentMap = new HashMap<String, List<String>>();
    String[] hostnameArray = getHostnames(a_xfeDir);

    for (int i = 0; i < hostnameArray.length; i++) {
      String hostname = hostnameArray[i];
      // Keys are the raw directory names as found on disk; getBses never returns null, so every
      // value is a list, possibly empty.
      List<String> bses = Arrays.asList(getBses(a_xfeDir, hostname));

      cacheEnvironmentMap.put(hostname, bses);
    }

    return cacheEnvironmentMap;
  }

  /**
   * Gets the names of the file objects.
   * @param a_fileSet The file set to return an array with names for.
   * @return The names for the given file set.
   */
  private static String[] getNames(File[] a_fileSet) {
    // Covers the null that File.listFiles returns for a missing or unreadable directory.
    if (a_fileSet == null) {
      return new String[0];
    }

    String[] names = new String[a_fileSet.length];

    for (int i = 0; i < a_fileSet.length; i++) {
      names[i] = a_fileSet[i].getName();
    }

    return names;
  }
}
