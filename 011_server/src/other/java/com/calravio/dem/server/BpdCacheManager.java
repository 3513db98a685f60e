/*
 * Builds and removes file paths below a cache directory in the JVM temp folder, with one subfolder
 * per ID. The constructor fixes the root, and getFile, getFormFile and deleteBPDFiles add four
 * folder levels below it. getFile creates any missing folders, getFormFile only builds the path,
 * and deleteBPDFiles removes the fourth-level folder with everything inside it. getForm makes a
 * new manager on each call and wraps the file from getFile in a CachedForm.
 */
package com.calravio.dem.server;

import com.calravio.webtop.server.util.CacheDisposer;
import com.calravio.webtop.server.util.CachedForm;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class BpdCacheManager
{
	private static Logger LOG = Logger.getLogger(BpdCacheManager.class);
	private String m_cacheDirectory;

	/**
	 *  Constructor for BpdCacheManager.
	 */
	public BpdCacheManager(String sID)
	{
		// Set up the root path, that is the cache directory
		m_cacheDirectory = System.getProperty("java.io.tmpdir");
		m_cacheDirectory = CacheDisposer.appendCachePathName(m_cacheDirectory);

		// A null or empty ID leaves the root without an ID subfolder, so all such managers share
		// it.
		if(sID != null && !"".equals(sID))
		{
			m_cacheDirectory += File.separator + sID;
		}
	}

	/*-----------------------------------------------------------------------*/

	// creates a new cache manager for the given ID on every call
	public static final CachedForm getForm(String sID,String level1, String level2, String level3, String level4, String optionalLevel, String fileName) throws IOException
	{
		return new CachedForm(new BpdCacheManager(sID).getFile(level1, level2, level3, level4, optionalLevel, fileName));
	}

	/*-----------------------------------------------------------------------*/
	/**
	 *  creates a new file.
	 */
	public File getFile(String level1,
			String level2,
			String level3,
			String level4,
			String optionalLevel,
			String fileName)
  throws IOException
	{
		if (m_cacheDirectory == null)
			throw new IOException("Error: no cache-directory specified!");

		// For example, ID "s1", levels a, b, c, d and file f.xml give <root>/s1/a/b/c/d/f.xml.
		String root = m_cacheDirectory + (File.separatorChar);
		String folderLevel1 = root + level1 + (File.separatorChar);
		String folderLevel2 = folderLevel1 + level2 + (File.separatorChar);
		String folderLevel3 = folderLevel2 + level3 + (File.separatorChar);
		String folderLevel4 = folderLevel3 + level4 + (File.separatorChar);

		// The optional fifth level is added only when it is non-null.
		if (optionalLevel!=null)
			folderLevel4 += optionalLevel  + (File.separatorChar);

		//create the ID directory if not existing
		File tempDirectory = new File(folderLevel4);
		if (!tempDirectory.exists())
		{
			LOG.info("Creating cache-directory " + tempDirectory.getAbsolutePath());
			if (!tempDirectory.mkdirs())
			{
			}
		}
		return new File(tempDirectory.getAbsolutePath() 
				+ (File.separatorChar) + fileName);

	}


	/**
	 * Makes the same four-level path as getFile, but has no optional level and creates no folders.
	 */
	public File getFormFile(String level1, String level2, String level3, String level4, String fileName) throws IOException
	{
		String root = m_cacheDirectory + (File.separatorChar);
		String folderLevel1 = root + level1 + (File.separatorChar);
		String folderLevel2 = folderLevel1 + level2 + (File.separatorChar);
		String folderLevel3 = folderLevel2 + level3 + (File.separatorChar);
		String folderLevel4 = folderLevel3 + level4 + (File.separatorChar);
		File tempDirectory = new File(folderLevel4);
		return new File(tempDirectory.getAbsolutePath() + (File.separatorChar) + fileName);
	}

	public void deleteBPDFiles(String level1,
			String level2,
			String level3,
			String level4)
  throws IOException
	{
		if (m_cacheDirectory == null)
			throw new IOException("Error: no cache-directory specified!");

		String root = m_cacheDirectory + (File.separatorChar);
		String folderLevel1 = root + level1 + (File.separatorChar);
		String folderLevel2 = folderLevel1 + level2 + (File.separatorChar);
		String folderLevel3 = folderLevel2 + level3 + (File.separatorChar);
		String folderLevel4 = folderLevel3 + level4 + (File.separatorChar);

		// Any optional-level folders sit inside level 4, so they are removed along with it.
		deleteFolder(folderLevel4, new File(folderLevel4));
	}

	/**
	 * Works depth first: files are deleted, subfolders are handled by recursion, and then the
	 * folder itself is deleted. A SecurityException is logged and ends the walk at that point.
	 */
	private void deleteFolder(String folderPath, File folder)
	{
		LOG.info("Removing bpd files in folder " + folderPath);
		try
		{
			if (folder.exists())
			{
				String files[] = folder.list();
				for (int i = 0; i < files.length; i++)
				{
					File f = new File(folderPath + File.separator + files[i]);
					if (f.exists())
					{
						if (f.isDirectory())
						{
							deleteFolder(folderPath + File.separator + files[i], f);
						}
						else if (f.isFile())
						{
							f.delete();
						}
					}
				}
				// Comes last because File.delete removes a directory only once it is empty.
				folder.delete();
			}
		}
		catch (SecurityException e)
		{
			LOG.info("Failed removing cached bpd files " + folderPath);
		}
	}
}
