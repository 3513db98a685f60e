/*
 * Deletes files and directories inside a cache directory that the constructor checks exists and is
 * a directory, throwing IOException otherwise. clear can be limited to a named subdirectory, to a
 * FileFilter, or both, and reports whether anything was deleted. appendCachePathName builds a
 * versioned cache path.
 */
package com.calravio.webtop.server.util;

import com.calravio.webtop.util.VersionInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class CacheDisposer
{
	/*
	 * FileFilter to filter cache files by prefix.
	 */
	public static class PrefixCacheFileFilter implements FileFilter
	{
		private String m_prefix;

		public PrefixCacheFileFilter(String a_prefix)
		{
			m_prefix = a_prefix;
		}
		
		public boolean accept(File a_file)
		{
			// Directories are always accepted, so clear descends into them; plain files pass only
			// with the prefix.
			return a_file.isDirectory() ? true : (a_file.isFile() && a_file.getName().startsWith(m_prefix));
		}
	}

	private File		m_cacheDirectory;
	
	public CacheDisposer(File a_cacheDirectory) throws IOException
	{
		do
		{
			if (!a_cacheDirectory.exists())
			{
				throw new IOException(a_cacheDirectory.getPath() + " - does not exist");
			}

			if (!a_cacheDirectory.isDirectory())
			{
				throw new IOException(a_cacheDirectory.getPath() + " - not a directory");
			}
			
			m_cacheDirectory = a_cacheDirectory;
		}
		while (false);
	}

	public boolean clear(String a_dirName)
	{
		return clear(a_dirName, null);
	}
		
	public boolean clear(FileFilter a_fileFilter)
	{
		return clear(null, a_fileFilter);
	}
	
	public boolean clear(String a_dirName, FileFilter a_fileFilter)
	{
		boolean result			= false;
		File cacheDir			= m_cacheDirectory;
		
		if (a_dirName != null)
		{
			// The subdirectory name goes through WebtopUtils.checkFilePath before it is joined to
			// the cache directory.
			WebtopUtils.checkFilePath(a_dirName);
			cacheDir = new File(m_cacheDirectory, a_dirName);
		}
		
		do
		{
			// A null filter lists every entry; listFiles returns null for a missing or unreadable
			// directory, and then false is returned.
			File[] files = cacheDir.listFiles(a_fileFilter);
			
			if (files == null)
			{
				break;
			}
			
			for (int i = 0; i < files.length; i++)
			{
				File file = files[i];

				if (file.isDirectory())
				{
					// result becomes true once any single deletion succeeds, so true does not mean
					// every entry was removed.
					if (IOUtil.deleteDirectoryRecursively(file, a_fileFilter))
						result = true;
				}
				else
				{
					if (file.delete())
						result = true;
				}
			}
		}
		while (false);

		return result;
	}

	public static String appendCachePathName(String a_appletsDir)
	{
		// Example: "applets" gives "applets/com/calravio/javaforms", then the platform separator
		// and the form generator version.
		String javaFormsDir =  a_appletsDir + "/com/calravio/javaforms";

		String version = VersionInfo.getFormGeneratorVersion();

		// Append the form generator version to the path.
		return javaFormsDir + File.separator + version;
	}
	
	public static void main(String[] args)
	{
		File f = new File(new File("c:\\temp"), ""); 
		System.err.println(f.getPath());
	}
}
