package com.calravio.webtop.server.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Miscellaneous I/O utilities that expand on existing utilities in the standard
 * java package or needed functionality that seems to be missing.
 */
public abstract class IOUtil {
    /**
     * Constructor so that this class cannot be directly instantiable.
     */
    private IOUtil() {
    }
    
    /**
     * Copy all the data available on the specified reader to the specified
     * writer.  This method returns when the end of the reader has been reached.
     * It does not flush or close the writer.
     * @param a_source An available <code>Reader</code>.
     * @param a_destination An available <code>Writer</code>.
     * @throws IOException An I/O error occurred.
     */
    public static void copyReaderToWriter(Reader a_source, Writer a_destination)
        throws IOException {
        // Reads one character at a time until read() returns -1, the end-of-stream marker; the
        // source is left open.
        int c;
        c = a_source.read();
        while (c != -1) {
            a_destination.write(c);
            c = a_source.read();
        }
    }
    
    /**
     * Moves every entry of the source directory into the destination, recursing into
     * subdirectories. The destination tree is created first, so a missing destination is not an
     * error.
     */
    public static void moveDirectory(String a_sourceDir, String a_destDir)
    {
        File dir = new File(a_destDir);
        dir.mkdirs();
        
        File f = new File(a_sourceDir);
        
        File[] files = f.listFiles();
        
        // listFiles returns null when the source is not a directory or cannot be read, and then
        // nothing is moved.
        if (files != null)
        {   
            for (int i = 0; i < files.length; i++)
            {
                f = files[i];
                
                String path = f.getPath();
                
                String filename = f.getName();
                
                if (f.isDirectory())
                {
                    String sourceDir = path;
                    String destDir = a_destDir + File.separatorChar + filename;
                    
                    moveDirectory(sourceDir, destDir);
                    
                    // Runs after the recursive call has emptied the subdirectory, because
                    // File.delete only removes empty directories.
                    f.delete();
                }
                else
                {
                    String destPathName = a_destDir + File.separatorChar + filename;
                    
                    File t = new File(destPathName);
                    // An existing target file is deleted first, since renameTo may fail when the
                    // target already exists. Failures of either call are ignored.
                    t.delete();
                    f.renameTo(new File(destPathName));
                }
            }
        }
    }
    
    /**
     * Delete all the files beneath the specified directory.
     * This will recursively search through the directory tree
     * and delete all files found.  It will also delete all empty
     * directories.
     * @param a_directory The directory to delete.
     * @return True if one or more files are deleted.
     */
    public static boolean deleteDirectoryRecursively(
        File a_directory) {
        return deleteDirectoryRecursively(a_directory, null);
    }

    /**
     * Delete all the files beneath the specified directory.
     * This will recursively search through the directory tree
     * and delete all files found.  It will also delete all empty
     * directories.
     * @param a_directory The directory to delete.
     * @param a_filter A filter to apply when filtering files.
     * @return True if one or more files are deleted.
     */
    public static boolean deleteDirectoryRecursively(
        File a_directory,
        FileFilter a_filter) {
        // Stays false unless at least one delete call reports success; a missing path or a plain
        // file returns false.
        boolean result = false;
        if (a_directory.exists() && a_directory.isDirectory()) {
            // The filter applies at every level, so entries it rejects are kept and their parent
            // directory then stays, because it is not empty.
            File[] dirContents = a_directory.listFiles(a_filter);
            if (dirContents != null) {
                for (int i = 0; i < dirContents.length; i++) {
                    File dirEntry = dirContents[i];
                    if (dirEntry.isDirectory() && !Files.isSymbolicLink(dirEntry.toPath())) {
                        if (deleteDirectoryRecursively(dirEntry, a_filter)) {
                            result = true;
                        }
                    }
                    else {
                        if (dirEntry.isFile() || Files.isSymbolicLink(dirEntry.toPath())) {
                            if (dirEntry.delete()) {
                                result = true;
                            }
                        }
                    }
                }
            }
            
            // Delete this directory
            if (a_directory.delete()) {
                result = true;
            }
        }
        return result;
    }
}
