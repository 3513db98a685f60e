package com.calravio.webtop.client.init;

import com.calravio.webtop.client.trusted.SystemUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the JDIC jars from the webtop server into a writable extension directory, and checks
 * whether an installed jar is current.
 */
public class ExtensionLoader 
{
	private ExtensionLoader()
	{
		
	}	
	/**
	 * This will dynamically download the jdic extension jars into a writable
	 * extension directory.
	 * 
	 * @return true if both jars were copied, else false.
	 */
	public static boolean installJDICExtensions(Webtop webtop)
	{
	   // When no directory can be written, nothing is downloaded.
	   String extensionDir = getWritableJarLocation();
	   if (extensionDir == null)
	   {
	      return false;
	   }
	   String baseUrl = webtop.getWebtopBaseUrl();
	   String platform = getPlatform();
	   boolean seemsOk;
	      seemsOk = copyJar(baseUrl + "applets/" + platform + "/jdic.jar", extensionDir + File.separator + "jdic.jar");
	      // &= does not short-circuit, so the second jar is copied even when the first copy
	      // failed.
	      seemsOk &= copyJar(baseUrl + "applets/" + platform + "/jdic_native.jar", extensionDir + File.separator + "jdic_native.jar");
	      // Any jdic_native directory there is removed, whatever the copies returned.
	      deleteDirectoryTree(extensionDir + File.separator + "jdic_native");
    return seemsOk;
	}
	static public boolean isJarUpToDate(String urlStr)
	{
	    // The text after the last '/', so ".../windows/jdic.jar" gives "jdic.jar".
	    String leaf = urlStr.substring(urlStr.lastIndexOf('/') + 1);
	    String fileName = findJarPath(leaf);
	    if (fileName == null)
	    {
	        return false;
	    }
	    try
	    {
	        final URL theUrl = new URL(urlStr);
	        final URLConnection theConn = theUrl.openConnection();
	        if (theConn instanceof HttpURLConnection)
	        {
	            ((HttpURLConnection)theConn).setRequestMethod("HEAD");
	        }
	        long remoteTime = theConn.getLastModified();
	        long localTime = new File(fileName).lastModified();
	        // getLastModified gives 0 when the server sends no date, and that counts as out of
	        // date. The local file must be strictly newer. Any failure also counts as out of date.
	        return remoteTime > 0 && localTime > remoteTime;
	    }
	    catch (Exception caught)
	    {
	        return false;
	    }
	}
	
	static private String getWritableJarLocation()
	{
	   // A directory that already holds jdic.jar is used if it can be written.
	   String extensionDir = findJarPath("jdic.jar");
	   
	   if (extensionDir!= null)
	   {
	      File parentDir = new File(extensionDir).getParentFile();
	      if (isWritable(parentDir))
	      {
	         return parentDir.getPath();
	      }
	   }
	   File testFile;
	   extensionDir = getExtDir();
	   testFile = new File(extensionDir);
	   try
	   {
	      // The result of mkdirs is ignored; isWritable decides.
	      testFile.mkdirs();
	      if (!isWritable(testFile))
	      {
		      return null;
	      }
		 } catch (SecurityException eSecurity)
		 {
		   return null;
		 }
      
      return extensionDir;
	}
	/**
	 * Just a little helper function to copy a file using URL objects and buffered streams.
	 * 
	 * @param source - URL to the jar file.
	 * @param target - The name to write it to.
	 * @return true on success, else false.
	 */
	static private boolean copyJar(String source, String target)
	{
	   boolean success = false;
	   final int bufSize = 1024; // 1KB buffer
	   byte[] buffer = new byte[bufSize];
	   int bytesRead = 0;
	   // This turns true only once the target is open. A failed connection therefore deletes no
	   // existing file of that name.
	   boolean opened = false;

	   try
	   {	      	   
	      final URL theUrl = new URL(source);
	      final URLConnection theConn = theUrl.openConnection();
	      try (InputStream inStream = new BufferedInputStream(theConn.getInputStream());
	           OutputStream outStream = new BufferedOutputStream(new FileOutputStream(target)))
	      {
	         opened = true;
	         while ((bytesRead = inStream.read(buffer)) != -1)
	         {
	            outStream.write ( buffer, 0, bytesRead );
	         }
	      }
	      // It is set only after the streams are closed, so a failing close, which writes the last
	      // buffered bytes, also counts as failure.
	      success = true;
		} 
	   catch (Exception e)
	   {
		   e.printStackTrace();
	   }
	   // a partly written jar is not left behind
	   if (opened && !success)
	   {
	      new File(target).delete();
	   }
	   return success;
		
	}
	static private String getExtDirInJRE()
	{
		// When the property is unset, getExtDir uses the application directory instead.
		String javaExtDirs = System.getProperty("java.ext.dirs");
		if (javaExtDirs == null)
		{
			return null;
		}
		String nextPath = null;
		String extDir = null;
		// Walks the separator-joined list and takes the first writable entry, with a separator
		// appended. On Unix "/a:/b" tries "/a" first, then "/b".
		int pos = javaExtDirs.indexOf(java.io.File.pathSeparatorChar);
		do
		{
			if (pos != -1)
			{
				nextPath = javaExtDirs.substring(0, pos);
				javaExtDirs = javaExtDirs.substring(pos + 1);
				pos = javaExtDirs.indexOf(java.io.File.pathSeparatorChar);
			}
			else
			{
				nextPath = javaExtDirs;
				javaExtDirs = null;
			}
			// An entry that cannot be checked is skipped.
			try
			{
				File tester = new File(nextPath);
				if (isWritable(tester))
				{
					extDir = nextPath + java.io.File.separator;
					break;
				}
			}
			catch (SecurityException ex)
			{
			}
		}
		while (javaExtDirs != null);
		// Null when no entry can be written.
		return extDir;
	}
    static private String getExtDir()
    {
       String extPath = getExtDirInJRE();
       if (extPath  == null)
       {
          extPath = SystemUtil.getApplicationDirectory();
          extPath += ".java" + java.io.File.separator + "lib" + File.separator + "ext" + java.io.File.separator;
       }
       // Both branches end in a separator, so findJarPath can append a jar name.
       return extPath;
    }
	public static String findJarPath(String jarName)
	{
		// Null when the file is missing or its canonical path cannot be read.
		String fileName = getExtDir() + jarName;
		File test = new File(fileName);
		if (test.exists())
		{
			try
			{
				return test.getCanonicalPath();
			}
			catch (IOException e)
			{
				return null;
			}
		}
		return null;
	}

	static private boolean isWritable(File theDir)
	{
		// A directory counts as writable only when a temporary file can be created in it. That
		// file is deleted again.
		boolean writable = false;
		if (theDir.isDirectory())
		{
			try
			{
				// Create a temporary file and then delete it:
				File temp = File.createTempFile("writetest", "txt", theDir);
				writable = temp.exists();
				temp.delete();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return writable;
	}
    static public String getPlatform()
	{
		String osName = System.getProperty("os.name");
		String name;
		// Every Windows version maps to "windows".
		if (osName.startsWith("Windows"))
		{
			name = "windows";
		}
		else
		{
			// Slashes, backslashes and spaces become underscores, so "Mac OS X" gives "mac_os_x".
			name = osName.toLowerCase().replaceAll("[\\\\/ ]", "_");
		}
		return name;
	}
    static private boolean deleteDirectoryTree(String directoryPath)
    {
        boolean success = true;
        try 
        {
            // file object of the original path
            File dir = new File(directoryPath);

            // end processing if the given directory path was wrong or
            // if it wasn't a directory
            if (!dir.exists() || !dir.isDirectory()) 
            {
                // Any failure gives false. installJDICExtensions ignores the result.
                return false;
            }

            // content of current directory
            // (files and directories)
            String[] content = dir.list();

            // list() returns null on an I/O error. The resulting exception is caught below and
            // reported as false.
            for (int i = 0; i < content.length; i++) {
                // temp file or dir
                File tempFile = new File(dir.getCanonicalPath() + File.separator + content[i]);

                // a linked directory is removed as a link, its target stays
                if (tempFile.isFile() || java.nio.file.Files.isSymbolicLink(tempFile.toPath())) {
                    // try to delete the file
                    // if the deletion has failed
                    if (!tempFile.delete()) {
                        success = false;
                    }
                } else {
                    if (tempFile.isDirectory()) 
                    {
                        // delete the directory
                        // if we were not successful
                        if (!deleteDirectoryTree(dir.getCanonicalPath() + File.separator + content[i])) {
                            success = false;
                        }

                    }
                }
            }

            // The directory itself is deleted last, once it is empty. &= keeps earlier failures in
            // the result.
            success &= dir.delete();

        } catch (Exception Ex) {
            success = false;
        }
        return success;
	}
}
