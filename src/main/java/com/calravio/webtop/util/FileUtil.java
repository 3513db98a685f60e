package com.calravio.webtop.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;

/**
 * Helper class for file manipulation/handling.
 *
 */
public class FileUtil
{
	/**
	 * Copies files in a path to another path. The target directory, including
	 * any missing parent directories, is created if it does not yet exist.<br>
	 * The copy process can be conditionally recursive. The copyDirs param is used
	 * to decide whether directories under the source directory are recursively processed.
	 *
	 * @param src directory to copy from
	 * @param target directory to copy to
	 * @param copyDirs whether to copy directories 
	 */
	static public void copyDirectory(File src, File target, boolean copyDirs) throws IOException
	{
		// Does nothing when the source is not a directory.
		if (!src.isDirectory())
			return;
		if (!target.exists())
			target.mkdirs();
		
		// list() can return null on an I/O error, and the loop would then throw.
		String[] fileNames = src.list();
		
		// Copy directory contents
		for (int j = 0; j < fileNames.length; j++)
		{
			File fFrom = new File(src, fileNames[j]);
			// When copyDirs is false, subdirectories are skipped and only files in the top level
			// are copied.
			if (fFrom.isDirectory())
			{
				if (copyDirs)
					copyDirectory(new File(src, fileNames[j]), 
								  new File(target, fileNames[j]), copyDirs);
			}
			else
			{
				copyFile(new File(src, fileNames[j]), new File(target, fileNames[j]));
			}
		}
	}

	/**
	 * Copies a file.
	 *
	 * @param src file to copy from
	 * @param dest file to copy to
	 */
	public static void copyFile(File src, File dest) throws IOException
	{
		// An exception from transferTo leaves both channels open. An existing destination is
		// overwritten.
		FileChannel in = new FileInputStream(src).getChannel();
		FileChannel out = new FileOutputStream(dest).getChannel();
		
		// A single transferTo call may move fewer bytes than in.size(), so transfer until done.
		for (long pos = 0; pos < in.size(); )
			pos += in.transferTo(pos, in.size() - pos, out);
		
		in.close();
		out.close();
	}

	/**
	 * Removes a directory together with its content (sub-directories and files).
	 *
	 * @param path of directory to remove
	 * @param deepRemoval passed on to the recursive calls; the content is always removed
	 */
	public static void removeDirectory(String path, boolean deepRemoval) throws IOException
	{
		// A null or empty path is ignored. A path that does not exist is also a no-op.
		if (path == null || path.equals("")) 
			return;
		
		File rootDir = new File(path);
		String[] children = rootDir.list();
		if (children != null)
		{
			for (int i=0; i<children.length; i++)
			{
				File childDir = new File(path, children[i]);
				if (childDir.isFile() || Files.isSymbolicLink(childDir.toPath()))
				{
					if (!childDir.delete())
						throw new IOException("Cannot delete file: " + childDir.getAbsolutePath());
				}
				else
				{
					// Anything else is treated as a directory and removed recursively,
					// depth-first, before its parent.
					removeDirectory(childDir.getCanonicalPath(), deepRemoval);
				}
			}
		}
		// Fails with IOException when an entry cannot be deleted.
		if (rootDir.exists() && !rootDir.delete())
		{
			throw new IOException("Cannot delete directory: " + rootDir.getAbsolutePath());
		}
	}
}
