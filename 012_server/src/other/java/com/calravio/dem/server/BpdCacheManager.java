package com.calravio.dem.server;

import com.calravio.webtop.server.util.CachedForm;
import com.calravio.webtop.server.util.FormCacheManager;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Category;

/**
 * Overrides default FormCacheManager. The DEM backend needs its own, because it's cache implementation differs 
 *
 */
public class BpdCacheManager extends FormCacheManager {
    
	private static Category LOG = Category.getInstance(BpdCacheManager.class);
	private static BpdCacheManager s_instance = null;

	public BpdCacheManager() {
		super();
	}

	/**
	 * Supply a single BpdCacheManager-object for the system to work with
	 */
	private static BpdCacheManager instance() {
		// Lazy creation without synchronization; two threads calling at the same time may each
		// build an instance.
		if ( s_instance == null ) {
			s_instance = new BpdCacheManager();
		}
		return s_instance;
	}

	/**
	 * Shortcut to the BpdCacheManager's getFile - method.
	 */
    public static final CachedForm getForm(String p_strEnv, String p_strBusiness, String p_strData, String p_strVersionId,
                                         String p_strFileName) throws IOException {
		CachedForm c = new CachedForm( instance().getFile(p_strEnv, p_strBusiness, p_strData, p_strVersionId, p_strFileName ));
		return c;
	}

	/**
	 * Retrieve file from the file system, based on assumption that the form will be located relative to the cache-directory in
	 * a directory structure:<br>
	 * $(cache-dir)/<environment>/<business>/<data>/<version>/<formname>.<br>
	 * <br> 
	 * If the directory doesn't exist it will be created. The returned file itself is not created.
	 */
	public File getFile(String p_strEnv,
	                    String p_strBusiness,
	                    String p_strData,
	                    String p_strVersionId,
	                    String p_strFileName ) throws IOException
	{
		// Without a cache directory the path would begin with "null", so the call fails early
		// instead.
		if ( getCacheDirectory() == null ) {
			throw new IOException( "Error: no cache-directory specified!");
		}

		// Path layout: cache/env/business/data/version/; for example env "e1" and version "3" give
		// cache/e1/<business>/<data>/3/.
		String strPath = getCacheDirectory()+File.separatorChar;
		strPath += p_strEnv+File.separatorChar;
		strPath += p_strBusiness+File.separatorChar;
		strPath += p_strData+File.separatorChar;
		strPath += p_strVersionId+File.separatorChar;

		File path = new File(strPath );
      
		if ( ! path.exists() ) {
			LOG.info("Creating cache-directory " + path.getAbsolutePath() );
			if ( !path.mkdirs() ) {
				// Failure is ignored here; the returned file simply won't exist.
			}
		}
        
        // Only the parent directories are created; the returned file may not exist yet.
        return new File( path.getAbsolutePath()+File.separatorChar+p_strFileName );
	}

	/**
	 * Retrieve file from the file system, based on assumption that the form will be located relative to the cache-directory in
	 * a directory structure:<br>
	 * $(cache-dir)/<environment>/<business>/<data>/<version>/<formname>.<br>
	 * <br> 
	 * this one does not create the dirs if the do not yet exist.  
	 * that is the responsibility of the consumer
	 */
	public File getFormFile(String p_strEnv,
	                    String p_strBusiness,
	                    String p_strData,
	                    String p_strVersionId,
	                    String p_strFileName ) throws IOException
	{
		// No null check here, unlike getFile; a missing cache directory produces a path beginning
		// with "null".
		String strPath = getCacheDirectory()+File.separatorChar;
		strPath += p_strEnv+File.separatorChar;
		strPath += p_strBusiness+File.separatorChar;
		strPath += p_strData+File.separatorChar;
		strPath += p_strVersionId+File.separatorChar;

		File path = new File(strPath );

        return new File( path.getAbsolutePath()+File.separatorChar+p_strFileName );
	}
	
	/**
	 * Deletes all cached files below the given version directory.
	 */
	public void deleteBPDFiles(String p_strEnv,
	                    String p_strBusiness,
	                    String p_strData,
	                    String p_strVersionId) throws IOException
	{
		if ( getCacheDirectory() == null ) {
			throw new IOException( "Error: no cache-directory specified!");
		}

		String strPath = getCacheDirectory()+File.separatorChar;
		strPath += p_strEnv+File.separatorChar;
		strPath += p_strBusiness+File.separatorChar;
		strPath += p_strData+File.separatorChar;
		strPath += p_strVersionId+File.separatorChar;

		// Removes the version directory itself as well as everything below it.
		deleteFolder(strPath,new File (strPath));
	}

	private void deleteFolder(String folderPath, File currentFile)
	{
		//Recurssively delete a folder and its contents

		LOG.info("Removing bpd files in folder "+folderPath);
		try
		{
			if(currentFile.exists())
			{
				// list() returns null if the path is not a readable directory, which would throw
				// here.
				String[] fileList = currentFile.list();
				for (int i=0; i<fileList.length; i++)
				{
					File childFile = new File(folderPath+File.separatorChar+ fileList[i]);

					if(childFile.exists())
					{
						if	(childFile.isDirectory()) deleteFolder(folderPath+File.separatorChar+fileList[i],childFile);
						else
						{
							if (childFile.isFile()) 	childFile.delete();
						}
					}
				}
			    // The folder is deleted only after its children, since a directory that is not
			    // empty cannot be removed.
			    currentFile.delete();
			}
		}
		catch (SecurityException e)
		{
		  // Only SecurityException is caught; delete() failures return false and are ignored.
		  LOG.error("Failed removing cached bpd files "+folderPath);
		}
	}
}
