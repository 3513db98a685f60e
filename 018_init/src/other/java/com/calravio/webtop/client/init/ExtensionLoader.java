/*
 * Finds, refreshes and installs two extension jars for the current platform. Lookup scans each
 * directory listed in the java.ext.dirs system property in order, then a .java/lib/ext folder
 * under the temp directory. Install uses the same order to pick a writable target, but first
 * prefers the folder of an existing jdic.jar. isJarUpToDate compares the server copy's
 * Last-Modified time with the local file's, and installJDICExtensions downloads both jars into the
 * chosen folder and then removes a jdic_native directory tree there. getPlatform supplies the
 * per-platform folder name used in the download URLs.
 */
package com.calravio.webtop.client.init;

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
 * Provides functionality for downloading, locating and verifying libraries on the system.
 */
public class ExtensionLoader
{

    /**
     * The private constructor keeps the class static-only, so nothing creates instances of it.
     */
    private ExtensionLoader()
    {
        super();
    }

    public static boolean installJDICExtensions()
    {
        String extensionsDir = getWritableJarLocation();
        if (extensionsDir != null)
        {
            String baseURL = Webtop.getWebtopBaseUrl();
            String platform = getPlatform();
            // Both jars come from the base URL plus applets/<platform>/, e.g.
            // applets/windows/jdic.jar, and keep their names in the target folder.
            boolean okay = copyJar(baseURL + "applets/" + platform + "/jdic.jar", extensionsDir + File.separator + "jdic.jar");
            // Because of &=, the second copy is still attempted when the first failed, but the
            // result is true only if both succeed.
            okay &= copyJar(baseURL + "applets/" + platform + "/jdic_native.jar", extensionsDir + File.separator + "jdic_native.jar");
            // Removes any jdic_native directory beside the jars; its result is ignored and does
            // not affect the return value.
            deleteDirectoryTree(extensionsDir + File.separator + "jdic_native");
            return okay;
        }
        // No writable folder was found, so nothing is downloaded.
        return false;
    }

    public static boolean isJarUpToDate(String a_jarURL)
    {
        // Takes the text after the last '/', e.g. .../applets/linux/jdic.jar gives jdic.jar. If
        // there is no local copy, the jar counts as not up to date.
        String jarName = a_jarURL.substring(a_jarURL.lastIndexOf('/') + 1);
        String localJarPath = findJarPath(jarName);
        if (localJarPath == null)
        {
            return false;
        }
        try
        {
            URLConnection urlConnection = new URL(a_jarURL).openConnection();
            // HEAD asks an HTTP server for headers only, so the jar body is not transferred just
            // to read its timestamp.
            if (urlConnection instanceof HttpURLConnection)
            {
                ((HttpURLConnection) urlConnection).setRequestMethod("HEAD");
            }
            long remoteLastModified = urlConnection.getLastModified();
            long localLastModified = new File(localJarPath).lastModified();
            // getLastModified yields 0 when the server sends no Last-Modified header, which counts
            // as outdated. Otherwise the local file must be strictly newer: remote 1000 with local
            // 1000 gives false, local 2000 gives true.
            return remoteLastModified > 0 && localLastModified > remoteLastModified;
        }
        catch (Exception ex)
        {
            // Any failure, such as a bad URL or no connection, reports the jar as outdated so it
            // gets reinstalled.
            return false;
        }
    }

    private static String getWritableJarLocation()
    {
        // prefer the directory of an already installed jdic.jar if it is writable
        String installedPath = findJarPath("jdic.jar");
        if (installedPath != null)
        {
            File installedDir = new File(installedPath).getParentFile();
            if (isWritable(installedDir))
            {
                return installedDir.getPath();
            }
        }
        String extDirs = System.getProperty("java.ext.dirs");
        String extDir = null;
        // Walks java.ext.dirs one separator-delimited entry per pass. With A:B, the first pass
        // takes A and leaves B; the second takes B and sets extDirs to null, which ends the loop.
        int separatorIndex = extDirs.indexOf(File.pathSeparatorChar);
        do
        {
            if (separatorIndex != -1)
            {
                extDir = extDirs.substring(0, separatorIndex);
                extDirs = extDirs.substring(separatorIndex + 1);
                separatorIndex = extDirs.indexOf(File.pathSeparatorChar);
            }
            else
            {
                extDir = extDirs;
                extDirs = null;
            }
            // A SecurityException while probing one entry skips it silently.
            try
            {
                File dir = new File(extDir);
                if (! isWritable(dir))
                {
                    // In a do-while, continue jumps to the while test, so the next entry is tried.
                    continue;
                }
                return extDir;
            }
            catch (SecurityException ex)
            {
            }
        }
        while (extDirs != null);
        
        // no writable ext directory found, fall back to one under the temp directory
        String dirPath = System.getProperty("java.io.tmpdir") + File.separator + ".java" + File.separator + "lib"
                + File.separator + "ext";
        File dir = new File(dirPath);
        try
        {
            // mkdirs creates the fallback path if it is missing; success is judged only by the
            // writability test that follows.
            dir.mkdirs();
            if (! isWritable(dir))
            {
                return null;
            }
            return dirPath;
        }
        catch (SecurityException ex)
        {
            return null;
        }
    }
    
    private static boolean copyJar(String a_sourceURL, String a_destinationFileName)
    {
        // Streams the URL body to the file in 1 KB chunks until read returns -1.
        byte[] buffer = new byte[1024];
        int length = 0;
        InputStream is = null;
        OutputStream os = null;
        boolean success = false;
        try
        {
            URLConnection urlConnection = new URL(a_sourceURL).openConnection();
            is = new BufferedInputStream(urlConnection.getInputStream());
            os = new BufferedOutputStream(new FileOutputStream(a_destinationFileName));
            while ((length = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, length);
            }
            is.close();
            os.flush();
            os.close();
            // success is set before returning so the finally block keeps the finished file.
            success = true;
            return true;
        }
        catch (Exception ex)
        {
            // Any failure, including HTTP errors raised by getInputStream, is printed and the
            // method ends with false.
            ex.printStackTrace();
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ex)
                {
                }
            }
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException ex)
                {
                }
                // A partial file is deleted only when the output stream was opened and the copy
                // did not finish. If opening the file failed, nothing is deleted.
                if (! success)
                {
                    new File(a_destinationFileName).delete();
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the canonical path of the first existing file named a_jarName in the java.ext.dirs
     * entries, in listed order. Failing that, it checks the temp-directory fallback, and otherwise
     * returns null. An exception on one entry, e.g. from getCanonicalPath, moves on to the next.
     */
    public static String findJarPath(String a_jarName)
    {
        String extDirs = System.getProperty("java.ext.dirs");
        String extDir = null;
        int separatorIndex = extDirs.indexOf(File.pathSeparatorChar);
        do
        {
            if (separatorIndex != -1)
            {
                extDir = extDirs.substring(0, separatorIndex);
                extDirs = extDirs.substring(separatorIndex + 1);
                separatorIndex = extDirs.indexOf(File.pathSeparatorChar);
            }
            else
            {
                extDir = extDirs;
                extDirs = null;
            }
            try
            {
                File jarFile = new File(extDir + File.separator + a_jarName);
                if (! jarFile.exists())
                {
                    continue;
                }
                return jarFile.getCanonicalPath();
            }
            catch (Exception ex)
            {
            }
        }
        while (extDirs != null);

        // didn't find the jar in one of the standard ext directories, look in the temp directory fallback
        String jarPath = System.getProperty("java.io.tmpdir") + File.separator + ".java" + File.separator + "lib"
                + File.separator + "ext" + File.separator + a_jarName;
        File jarFile = new File(jarPath);
        if (jarFile.exists()) {
            try
            {
                return jarFile.getCanonicalPath();
            }
            catch (IOException ex1)
            {
                return null;
            }
        }
        return null;
    }
    
    /**
     * Use this method to test if current user has write access to the given directory.
     */
    private static boolean isWritable(File a_directory)
    {
        if (a_directory.isDirectory())
        {
            try
            {
                // Writability is proven by actually creating and then deleting a temp file rather
                // than by checking permission flags. A non-directory, or a failed create, gives
                // false.
                File testfile = File.createTempFile("writetest", "txt", a_directory);
                testfile.delete();
                return true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static String getPlatform()
    {
        String osName = System.getProperty("os.name");
        // Every Windows variant maps to windows. Other names are lower-cased with spaces, slashes
        // and backslashes turned into underscores, e.g. Mac OS X becomes mac_os_x.
        if (osName.startsWith("Windows"))
        {
            return "windows";
        }
        return osName.toLowerCase().replaceAll("[\\\\/ ]", "_");
    }

    /**
     * Utility method to recursively delete a directory tree..
     * @param a_directoryPath the root directory to remove
     * @return <b>true</b> if deletion is successful, <b>false</b> if it fails
     */
    private static boolean deleteDirectoryTree(String a_directoryPath)
    {
        try {
            File dir = new File(a_directoryPath);
            boolean success = true;
            // A missing path or a plain file returns false without deleting anything.
            if ((!dir.exists()) || (!dir.isDirectory()))
            {
                return false;
            }
            String[] dirContents = dir.list();
            for (int i = 0; i < dirContents.length; i++)
            {
                File entry = new File(dir.getCanonicalPath() + File.separator + dirContents[i]);
                // Symbolic links are deleted as entries rather than followed, so a link to a
                // directory does not remove the target's contents.
                if (entry.isFile() || java.nio.file.Files.isSymbolicLink(entry.toPath()))
                {
                    if (! entry.delete())
                    {
                        success = false;
                    }
                }
                else if (entry.isDirectory())
                {
                    // Recursion empties subdirectories first. A failure anywhere is remembered,
                    // but the remaining entries are still tried.
                    if (! deleteDirectoryTree(dir.getCanonicalPath() + File.separator + dirContents[i]))
                    {
                        success = false;
                    }
                }
            }
            // The directory is now empty so delete it
            success &= dir.delete();
            return success;
        }
        catch (Exception ex) {
        }
        // Reached only when an exception, such as one from getCanonicalPath, aborts the walk.
        return false;
    }
    
}
