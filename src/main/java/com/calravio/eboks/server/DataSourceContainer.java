/*
 * Keeps one shared container per DataSourceCreator subclass, each holding the data sources built
 * for the backend/version/language directories that FileUtil reports, keyed by a lowercased
 * "lc/backend/version" string. Building a container generates missing files and loads sources but
 * never starts them, so callers call start afterwards. The update and rebuild methods run stop,
 * directory refresh, generation, source creation and start in that order, either for all
 * directories or for one. The static flag s_someSourceIsLocked is shared by all containers: it is
 * set at the start of generating, creating, deleting and rebuilding, cleared in finally blocks,
 * and read by isBusy. Sources are plain Objects whose public no-argument start and stop methods
 * are called by reflection.
 */
package com.calravio.eboks.server;

import com.calravio.webtop.server.util.LanguageToLCConverter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

public class DataSourceContainer
{
  /**
   * Maps a getKey string to the object the creator built for that directory; filled by
   * createDataSource and update, pruned by createDataSources, emptied by refresh.
   */
  private Hashtable m_sources = new Hashtable();
  private DataSourceCreator m_dataSourceCreator;
  /** the instances of all containers */
  private static Hashtable s_containers = new Hashtable();
  /**
   * Static, so it is shared by every container and read through isBusy.
   */
  private static boolean s_someSourceIsLocked = false;

  /**
   * Only generates missing files here and then loads the sources; it does not call start.
   */
  private DataSourceContainer(DataSourceCreator a_dataSourceCreator)
  {
    m_dataSourceCreator = a_dataSourceCreator;
    // Generation runs before createDataSources so that each creator finds its generated file;
    // false skips directories whose file already exists.
    generateFiles(false);
    createDataSources();
  }

  /**
   * Creates one DataSourceContainer for each type of DataSourceCreator (one for
   * every class that extends DataSourceCreator) where to load the data the ebok
   * files that are stored into all the directories in prod files
   */
  public synchronized static DataSourceContainer create(DataSourceCreator a_dataSourceCreator)
  {
    DataSourceContainer container;
    s_someSourceIsLocked = true;
    try
    {
      // create only one container for each type of DataSourceCreator.
      String key = a_dataSourceCreator.getClass().getName();
      if (s_containers.containsKey(key) == false)
      {
        container = new DataSourceContainer(a_dataSourceCreator);
        s_containers.put(key, container);
            }
      return (DataSourceContainer)s_containers.get(key);
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  /**
   * creates the container with logging temporarily switched off
   */
  public static synchronized DataSourceContainer createSilent(DataSourceCreator a_dataSourceCreator)
  {
    DataSourceContainer container = null;
    // Logging is switched back on in the finally block even if create throws.
    LogUtil.tempEndLogging();
    try
    {
      container = create(a_dataSourceCreator);
    }
    finally
    {
      LogUtil.tempStartLogging();
    }
    return container;
  }

  public static boolean isBusy()
  {
    return s_someSourceIsLocked;
  }

  /**
   * generates the files for one backend,version,lc directory
   */
  private synchronized void generateFiles(String a_backend, String a_version, String a_lc)
  {
    String dir = FileUtil.getLCDirectory(a_backend, a_version, a_lc);
    // Errors are logged and swallowed so that one failing directory does not stop the loop in the
    // public generateFiles.
    try
    {
      m_dataSourceCreator.generate(dir, a_version, a_lc);
    }
    catch (Throwable t)
    {
      LogUtil.println("Cannot generate " + m_dataSourceCreator.getFileName(dir));
      LogUtil.printStackTrace(t);
    }
  }

  /**
   * With false only missing files are generated; true also checks existing ones.
   */
  public synchronized void generateFiles(boolean a_alsoCheckFiles)
  {
    s_someSourceIsLocked = true;
    try
    {
      // get all backend, version, lc directores
      String[] dirs = FileUtil.getLCDirectories();
      for (int i = 0; i < dirs.length; i++)
      {
        String dir = dirs[i];
        String backend = FileUtil.getBackend(dir);
        String version = FileUtil.getVersion(dir);
        String lc = FileUtil.getLC(dir);
        // With false only directories whose file is missing go on, and they are generated; with
        // true existing files also go on and are passed to checkGenerated instead of being
        // regenerated.
        if (a_alsoCheckFiles || !new File(m_dataSourceCreator.getFileName(dir)).exists())
        {
          final File file = new File(m_dataSourceCreator.getFileName(dir));
          if (file.exists() == false)
          {
            generateFiles(backend, version, lc);
          }
          else
          {
            // A failed check is logged and the loop continues with the next directory.
            try
            {
              m_dataSourceCreator.checkGenerated(dir, version, lc);
            }
            catch (Throwable t)
            {
              LogUtil.println("Cannot check if generated stuff is up to date " + m_dataSourceCreator.getFileName(dir));
              LogUtil.printStackTrace(t);
            }
          }
        }
      }
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public synchronized void generateFiles()
  {
    // The no-argument form checks existing files too; update and rebuild use it.
    generateFiles(true);
  }

  /**
   * creates the data source for one backend,version,lc directory
   */
  protected synchronized void createDataSource(String a_backend, String a_version, String a_lc)
  {
    String dir = FileUtil.getLCDirectory(a_backend, a_version, a_lc);
    try
    {
      String key = getKey(a_backend, a_version, a_lc);
      // If create throws, nothing is stored under the key, so getDataSource later returns null for
      // this directory.
      Object source = m_dataSourceCreator.create(dir, a_version, a_lc);
      m_sources.put(key, source);
    }
    catch (Throwable t)
    {
      LogUtil.println("Cannot create data source out of " + m_dataSourceCreator.getFileName(dir));
      LogUtil.printStackTrace(t);
    }
  }

  public synchronized void createDataSources()
  {
    s_someSourceIsLocked = true;
    try
    {
      // Collects the key of every directory reported now; afterwards any source whose key is
      // missing here is dropped, for example one whose directory vanished after
      // refreshLCDirectories.
      Hashtable newKeys = new Hashtable();
      // get all backend, version, lc directores
      String[] dirs = FileUtil.getLCDirectories();
      for (int i = 0; i < dirs.length; i++)
      {
        String dir = dirs[i];
        String backend = FileUtil.getBackend(dir);
        String version = FileUtil.getVersion(dir);
        String lc = FileUtil.getLC(dir);
        Object source = null;
        String key = getKey(backend, version, lc);
        // Sources already loaded are kept as they are and not rebuilt.
        if (m_sources.containsKey(key) == false)
        {
          createDataSource(backend, version, lc);
        }
        newKeys.put(key, key); // keep the keys only for these backend,
        // version, lc directories that exist
      }
      // delete obsolete sources
      Hashtable oldSources = (Hashtable)m_sources.clone();
      for (Enumeration e = oldSources.keys(); e.hasMoreElements();)
      {
        String key = (String)e.nextElement();
        if (newKeys.containsKey(key) == false)
        {
          m_sources.remove(key);
        }
      }
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  private String getKey(String a_backend, String a_version, String a_lc)
  {
    // For example lc "DE", backend "Sap", version "4.6" gives "de/sap/4.6"; lowercasing makes
    // lookups ignore case.
    String key = a_lc + '/' + a_backend + '/' + a_version;
    key = key.toLowerCase();
    return key;
  }

  public Object getDataSource(String a_backend, String a_version, String a_languageCode)
  {
    // Not synchronized; it reads the Hashtable, whose own methods are synchronized. a_languageCode
    // must not be null when the first lookup fails, since equals is called on it.
    Object source = getDataSourceInternal(a_backend, a_version, a_languageCode);
    // Falls back to DEFAULT_LC only when nothing was found, the requested code is not already the
    // default, and VersionFallbackHelper allows language fallback.
    if (source == null && !a_languageCode.equals(LanguageToLCConverter.DEFAULT_LC) && VersionFallbackHelper.hasLanguageFallback() == true)
    {
      source = getDataSourceInternal(a_backend, a_version, LanguageToLCConverter.DEFAULT_LC);
    }
    if (source == null)
    {
      LogUtil.println("Cannot get source for backend: " + a_backend + ", version: " + a_version + " language code: " + a_languageCode + " and also not for the default language code: " + LanguageToLCConverter.DEFAULT_LC);
  }
    return source;

  }

  private Object getDataSourceInternal(String a_backend, String a_version, String a_languageCode)
  {
    Object source = m_sources.get(getKey(a_backend, a_version, a_languageCode));
    return source;
  }

  public synchronized void deleteGeneratedFiles()
  {
    s_someSourceIsLocked = true;
    try
    {
      String[] dirs = FileUtil.getLCDirectories();
      for (int i = 0; i < dirs.length; i++)
      {
        String dir = dirs[i];
        String backend = FileUtil.getBackend(dir);
        String version = FileUtil.getVersion(dir);
        String lc = FileUtil.getLC(dir);
        try
        {
          // Each directory is handled on its own; a failure is logged and the loop goes on.
          // Sources are not stopped here, so rebuild calls stop first.
          m_dataSourceCreator.deleteGenerated(dir, version, lc);
        }
        catch (Throwable t)
        {
          LogUtil.println("Cannot delete generated files for directory " + dir);
          LogUtil.printStackTrace(t);
        }
      }
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public synchronized void update()
  {
    s_someSourceIsLocked = true;
    try
    {
      // All sources stop before files are regenerated; generateFiles checks existing files,
      // createDataSources adds new directories and drops vanished ones, and start then starts
      // every source in the map.
      stop();
      FileUtil.refreshLCDirectories();
      generateFiles();
      createDataSources();
      start();
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public synchronized void rebuild()
  {
    s_someSourceIsLocked = true;
    try
    {
      stop();
      // Unlike update, generated files are deleted first, so generateFiles regenerates those
      // missing files rather than only checking them.
      deleteGeneratedFiles();
      FileUtil.refreshLCDirectories();
      generateFiles();
      createDataSources();
      start();
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public synchronized void rebuild(String a_backend, String a_version, String a_lc)
  {
    s_someSourceIsLocked = true;
    try
    {
      String dir = FileUtil.getLCDirectory(a_backend, a_version, a_lc);
      Object source = getDataSourceInternal(a_backend, a_version, a_lc);
      // With no loaded source the directory is regenerated and a source created; the new source is
      // looked up again but not started here.
      if (source == null)
      {
        m_dataSourceCreator.deleteGenerated(dir, a_version, a_lc);
        generateFiles(a_backend, a_version, a_lc);
        createDataSource(a_backend, a_version, a_lc);
        source = getDataSourceInternal(a_backend, a_version, a_lc);
      }
      else
      {
        // A loaded source is stopped, its files regenerated and the same object started again.
        // Exceptions from deleteGenerated or generate are not caught, so the source then stays
        // stopped.
        invoke(source, "stop");
        m_dataSourceCreator.deleteGenerated(dir, a_version, a_lc);
        m_dataSourceCreator.generate(dir, a_version, a_lc);
        invoke(source, "start");
      }
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public synchronized void update(String a_backend, String a_version, String a_lc)
  {
    s_someSourceIsLocked = true;
    try
    {
      String dir = FileUtil.getLCDirectory(a_backend, a_version, a_lc);
      Object source = getDataSourceInternal(a_backend, a_version, a_lc);
      // A loaded source is only checked between stop and start; otherwise the directory list is
      // refreshed and a new source created, stored and started, with creation errors passed to the
      // caller.
      if (source != null)
      {
        invoke(source, "stop");
        m_dataSourceCreator.checkGenerated(dir, a_version, a_lc);
        invoke(source, "start");
      }
      else
      {
        FileUtil.refreshLCDirectories();
        m_dataSourceCreator.checkGenerated(dir, a_version, a_lc);
        source = m_dataSourceCreator.create(dir, a_version, a_lc);
        String key = getKey(a_backend, a_version, a_lc);
        m_sources.put(key, source);
        invoke(source, "start");
      }
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public synchronized void deleteGeneratedFiles(String a_backend, String a_version, String a_lc)
  {
    s_someSourceIsLocked = true;
    try
    {
      Object source = getDataSourceInternal(a_backend, a_version, a_lc);
      // Nothing is deleted when no source is loaded; a loaded source is stopped and stays in
      // m_sources without being restarted.
      if (source != null)
      {
        invoke(source, "stop");
        String dir = FileUtil.getLCDirectory(a_backend, a_version, a_lc);
        m_dataSourceCreator.deleteGenerated(dir, a_version, a_lc);
      }
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public synchronized static void refresh()
  {
    s_someSourceIsLocked = true;
    try
    {
      // stop and clear
      for (Enumeration e = s_containers.elements(); e.hasMoreElements();)
      {
        DataSourceContainer container = (DataSourceContainer)e.nextElement();
        container.stop();
        container.m_sources.clear();
      }
      // refresh
      FileUtil.refreshLCDirectories();

      // start again
      for (Enumeration e = s_containers.elements(); e.hasMoreElements();)
      {
        DataSourceContainer container = (DataSourceContainer)e.nextElement();
        container.createDataSources();
      }
    }
    finally
    {
      s_someSourceIsLocked = false;
    }
  }

  public void stop()
  {
    // Applies to every source in m_sources through the reflective invoke below.
    invoke("stop");
  }

  public void start()
  {
    invoke("start");
  }

  private void invoke(String a_method)
  {
    Enumeration e = m_sources.elements();
    while (e.hasMoreElements())
    {
      Object source = e.nextElement();
      invoke(source, a_method);
    }
  }

  private void invoke(Object a_source, String a_method)
  {
    try
    {
      // getMethod with no parameter types finds a public no-argument method; if it is absent, the
      // exception is caught and logged below. InvocationTargetException is unwrapped so the
      // source's own exception is logged.
      a_source.getClass().getMethod(a_method).invoke(a_source);
    }
    catch (InvocationTargetException ite)
    {
      LogUtil.printStackTrace(ite.getTargetException());
    }
    catch (Exception ex)
    {
      LogUtil.printStackTrace(ex);
    }
  }

}
