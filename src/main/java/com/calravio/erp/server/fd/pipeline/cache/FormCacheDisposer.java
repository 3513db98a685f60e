package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.webtop.server.util.CacheDisposer;
import com.calravio.webtop.util.PipelineUtil;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Deletes the contents of the servers form cache.
 * 
 * The form cache is dumb, a delete operation should only occur on a directory basis.  All stuff underneath that 
 * directory will be removed.
 * 
 * Each path element below the base path is converted into a valid Java package name.
 */
public class FormCacheDisposer 
{
	private static Logger LOG = Logger.getLogger(FormCacheDisposer.class);
	
	private final String m_cacheDirectory;
	
	public FormCacheDisposer(String a_appletsDir)
	{
		// The given applets directory is extended with the cache path name, so all deletes work
		// below that directory.
		m_cacheDirectory = CacheDisposer.appendCachePathName(a_appletsDir);
	}
	
	/**
	 * Deletes entries underneath the path specified.  A session code may be submitted to specify that only
	 * files that start with that session code are to be deleted.
	 * @param a_path the path elements of the directory to clear
	 * @param a_sessioncode prefix of the files to delete, or empty to delete everything
	 * @return the result of the cache disposer
	 * @throws IOException if clearing the cache fails
	 */
	public boolean delete(String[] a_path, String a_sessioncode) throws IOException
	{
		//build the path name to be deleted
		String dirNameToDelete = "";
		// Empty or null path elements are skipped, so they add no level; with no elements the
		// relative path is empty and the whole cache root is cleared.
		for(int i=0; i<a_path.length; i++)
		{
			dirNameToDelete = appendAsDirTo(a_path[i], dirNameToDelete);
		}

		//and now invoke the real disposer from the WT infrastructure
		CacheDisposer disposer = new CacheDisposer(new File(m_cacheDirectory));
		// A session code limits the clear to files whose names start with it; null or empty clears
		// everything under the path.
		if (StringUtil.notEmpty(a_sessioncode))
		{
			return disposer.clear(dirNameToDelete, new CacheDisposer.PrefixCacheFileFilter(a_sessioncode));
		}
		else
		{
			return disposer.clear(dirNameToDelete);
		}

	}
	
	private String appendAsDirTo(String a_name, String a_target)
	{
		String result = a_target;
		
		if (StringUtil.notEmpty(a_name))
		{
			// Same conversion as used by the other cache tasks
			result += PipelineUtil.makeValidJava(a_name) + File.separator;
		}
		
		return result;
	}

	
	public static void main(String[] args)
	{
		FormCacheDisposer disposer = new FormCacheDisposer("V:\\bfe_ngui\\framework\\java_server\\webapp\\applets");
		
		try
		{
			System.err.println(disposer.delete(new String[]{"buildhost.example", "apphost.example/bse","l2"}, ""));
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
}
