/*
 * Maps a target, company, version and model plus a form name to a file path in a cache folder
 * under the JVM temp directory, and deletes such folders recursively. A lazily created shared
 * instance holds the cache root. getForm wraps the file from getFile in a CachedForm. getFile
 * creates the model folder when it is missing, getFormFile only builds the path, and
 * deleteBPDFiles walks the folder tree and deletes it.
 */
package com.calravio.dem.server;

import com.calravio.webtop.server.util.CacheDisposer;
import com.calravio.webtop.server.util.CachedForm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Category;

/**
 * This class is just a standard CacheManager but looks after only the BPDs of the different account
 * and versions and so on.
 * 
 */
public class BpdCacheManager
{
	private static Category LOG = Category.getInstance(BpdCacheManager.class);
	/**
	 * Cache root taken from the java.io.tmpdir property via CacheDisposer; getFile and
	 * deleteBPDFiles throw an IOException when it is null.
	 */
	private String m_cacheDirectory = CacheDisposer.appendCachePathName(System.getProperty("java.io.tmpdir"));
	private static BpdCacheManager s_instance = null;
	/**
	 * Builds the instance on the first call and returns that same one afterwards.
	 */
	private static BpdCacheManager instance()
	{
		if(s_instance == null)
			s_instance = new BpdCacheManager();
		return s_instance;
	}
	/**
	 * Returns the cached form for the given BPD file.
	 */
	public static final CachedForm getForm(String aTarget, String aCompany, String aVersion, String aModel, String aFormName)
			throws IOException
	{
		return new CachedForm(instance().getFile(aTarget, aCompany, aVersion, aModel, aFormName));
	}

	public File getFile(String aTarget, String aCompany, String aVersion, String aModel, String aFormName)
			throws IOException
	{
		if (m_cacheDirectory == null)
		{
			throw new IOException("Error: no cache-directory specified!");
		}

		/* Build the cache folder from target, company, version and model */
		String dirStr = m_cacheDirectory + File.separatorChar;
		// Each part adds one folder level, so root "/tmp/c" with target "t", company "a", version
		// "1" and model "m" gives "/tmp/c/t/a/1/m/" on Unix.
		dirStr += aTarget + File.separatorChar;
		dirStr += aCompany + File.separatorChar;
		dirStr += aVersion + File.separatorChar;
		dirStr += aModel + File.separatorChar;

		File dir = new File(dirStr);

		/* Create the folder if it does not exist */
		if (!dir.exists())
		{
			LOG.info("Creating cache-directory " + dir.getAbsolutePath());
			if (!dir.mkdirs())
			{
			}
		}

		// Only the folder is created; the form file itself may not exist yet.
		File file = new File(dir.getAbsolutePath() + File.separatorChar + aFormName);

		return file;
	}
	
	/**
	 * Builds the same path as getFile but neither checks the root nor creates any folder.
	 */
	public File getFormFile(String aTarget, String aCompany, String aVersion, String aModel, String aFormName)
		throws IOException
	{
		/* Build the cache folder from target, company, version and model */
		String dirStr = m_cacheDirectory + File.separatorChar;
		dirStr += aTarget + File.separatorChar;
		dirStr += aCompany + File.separatorChar;
		dirStr += aVersion + File.separatorChar;
		dirStr += aModel + File.separatorChar;
		
		File dir = new File(dirStr);		
		File file = new File(dir.getAbsolutePath() + File.separatorChar + aFormName);
		return file;
	}
	
	public void deleteBPDFiles(String a_target, String a_company, String a_version, String a_model)
	throws IOException
	{
		if (m_cacheDirectory == null)
		{
			throw new IOException("Error: no cache-directory specified!");
		}

		String dirStr = m_cacheDirectory + File.separatorChar;
		dirStr += a_target + File.separatorChar;
		dirStr += a_company + File.separatorChar;
		dirStr += a_version + File.separatorChar;
		dirStr += a_model + File.separatorChar;
		
		File dir = new File(dirStr);
		// The string form of the folder is passed along so that child paths can be built from it.
		deleteFolder(dirStr, dir);
	}
	
	private void deleteFolder(String a_dirStr, File a_folder) 
	{
		LOG.info("Removing bpd files in folder " + a_dirStr);
		try
		{
			if(a_folder.exists())
			{
				String[] fileNames = a_folder.list();
				
				for(int i=0; i<fileNames.length; i++) 
				{
					File file = new File(a_dirStr + File.separator + fileNames[i]);
					
			        if(file.exists()) 
			        {
			            // Symbolic links are removed as links and never followed, so the walk does
			            // not leave the cache folder.
			            if (file.isDirectory() && !Files.isSymbolicLink(file.toPath()))
			            {
			                deleteFolder(a_dirStr + File.separator + fileNames[i], file);			                
			            }
			            else if (file.isFile() || Files.isSymbolicLink(file.toPath())) 
			            {
			              file.delete();
			            }
			        }
				}
				
				// Deleted after its contents because File.delete removes only empty directories.
				a_folder.delete();
			}
		}
		catch(SecurityException e)
		{
			// The failure is only logged, so callers receive no exception.
			LOG.error("Failed removing cached bpd files " + a_dirStr);
		}
	}
}
