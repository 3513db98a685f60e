package com.calravio.webtop.server.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class Unpack
{
	public interface IPathProvider
	{
		public String getPath(String a_path);
	}

	private Unpack()
	{
	}

	/**
	* Unpack one archive.
	*
	* @param a_destination the directory where to unpack the archive.
	* @param a_compressedFile the file containing the archive.
	* @param a_traceStream the stream to which messages for tracing will be written.
	* If <tt>null</tt>, messages will not be written.
	*/
	public static void deflate(File a_destination,
							   File a_compressedFile,
							   Hashtable notUpdateTable,
							   PrintStream a_traceStream)
							   throws IOException
	{
		// A null destination unpacks relative to the working directory and creates no directories.
		File destination;
		if (a_destination == null)
		{
			destination = new File(".");
		}
		else
		{
			destination = a_destination;
			destination.mkdirs();
		}
		String name = a_compressedFile.getName();
		try
		{
			// The type is picked from the lower-cased file name suffix.
			if (name.toLowerCase().endsWith("tar"))
			{
				untar(destination, a_compressedFile, a_traceStream);
			}
			else if (name.toLowerCase().endsWith("gz"))
			{
				// A .gz file is decompressed next to the source file, and the destination is not
				// used.
				unzipGZIP(a_compressedFile, a_traceStream);
			}
			else
			{
				deflate(destination, a_compressedFile, notUpdateTable, null, a_traceStream);
			}
		}
		catch (IOException ex)
		{
			// Rethrows with the archive name, and the original stack trace is lost.
			throw new IOException("Could not open archive file: " + a_compressedFile.getName() + ", because of: " + ex.getMessage());
		}
	}

	/**
	* Unpack one archive.
	*
	* @param a_destination the directory where to unpack the archive.
	* @param a_compressedFile the file containing the archive.
	* @param a_traceStream the stream to which messages for tracing will be written.
	* If <tt>null</tt>, messages will not be written.
	*/
	public static void deflate(String a_destination,
							   String a_compressedFile,
							   Hashtable notUpdateTable,
							   PrintStream a_traceStream)
							   throws IOException
	{
		File destination = null;
		// An empty destination string is treated like null, meaning the working directory.
		if (a_destination == null ||
				"".equals(a_destination))
		{
			destination = null;
		}
		else
		{
			destination = new File(a_destination);
		}
		deflate(destination, new File(a_compressedFile), notUpdateTable, a_traceStream);
	}

	/**
	* Lists the first file recursively for a a_file zip file.
	*
	* @return The first file recursively present in the zip file.
	*/
	public static String getFirstFile(File a_file)
		throws ZipException, IOException
	{
		// Returns null for names ending neither in "zip" nor "jar", which is checked on the next
		// line.
		ZipFile zipFile = getZipFile(a_file);
		if (zipFile == null)
		{
			throw new RuntimeException("getFirstFile cannot be called for other archives as *.zip and *.jar.");
		}
		try
		{
			for (Enumeration enumEntries = zipFile.entries(); enumEntries.hasMoreElements(); )
			{
				ZipEntry entry = (ZipEntry)enumEntries.nextElement();
				if (!entry.isDirectory())
				{
					String name = fixSeparators(entry.getName());
					return name;
				}
			}
		}
		finally
		{
			zipFile.close();
		}
		return null;
	}

	public static void deflate(File a_destination,
							  File a_zipFile,
							  Hashtable notUpdateTable,
							  IPathProvider pathProvider,
							  PrintStream a_traceStream)
		throws IOException
	{
		// The zip file is null for suffixes other than zip or jar, so the entries() call below
		// throws on other names.
		ZipFile       zipFile       = getZipFile(a_zipFile);
		FileOutputStream os=null;
		InputStream   is=null;
		File f;
		traceMessage("Start unpacking archive: " + a_zipFile.getName(), a_traceStream);//$NON-NLS-1$

		//Create all the directories
		for (Enumeration enumEntries = zipFile.entries(); enumEntries.hasMoreElements(); )
		{
			ZipEntry entry = (ZipEntry)enumEntries.nextElement();
			if (entry.isDirectory())
			{
				//Assume directories are stored parents first then children.
				String name = fixSeparators(entry.getName());
				// Every entry is checked against the destination before anything is created, so
				// names such as "../x" that resolve outside it fail with an IOException.
				checkEntryPath(a_destination, name);
				f=new File(a_destination, name);
				traceMessage("Create directory: " + f.getPath(), a_traceStream);
				f.mkdirs();
			}
		}

		//Now all files
		for (Enumeration enumEntries = zipFile.entries(); enumEntries.hasMoreElements(); )
		{
			ZipEntry entry = (ZipEntry)enumEntries.nextElement();
			if (!entry.isDirectory())
			{
			    String fileName = fixSeparators(entry.getName());
				checkEntryPath(a_destination, fileName);
				// The path provider may rename the target after the check, so the renamed path is
				// not checked again.
				if (pathProvider != null)
				{
					fileName = pathProvider.getPath(fileName);
				}
				String filePath = fixSeparators(fileName);
				File file=null;
				if (a_destination != null)
				{
					file = new File(a_destination, filePath);
				}
				else
				{
					file = new File(filePath);
				}
				try
				{
					is = zipFile.getInputStream(entry);
				}
				catch (IOException ex)
				{
					throw new IOException("Could not open archive entry:" + entry.getName());
				}
				try
				{
					int len;
					byte[] buf = new byte[512];

					boolean update = true;

					// Files listed in notUpdateTable are only written when they do not exist yet;
					// the key is the path after the provider, with separators fixed.
					if (notUpdateTable != null)
					{
						update = !notUpdateTable.containsKey(fileName);
					}

					if (update || !file.exists())
					{
						File parent = file.getParentFile();
						if (parent!= null && !parent.exists())
						{
							traceMessage("Creating directories:" + parent.getAbsolutePath(), a_traceStream);//$NON-NLS-1$
							parent.mkdirs();
						}
						os = new FileOutputStream(file);
						try
						{
							// The loop ends on a read of 0 or -1; an EOFException is traced and
							// treated as the end of the entry.
							while ((len = is.read(buf)) > 0)
							{
								os.write(buf, 0, len);
							}
						}
						catch (EOFException ex)
						{
							traceMessage("End of file exeception on file:" + filePath, a_traceStream);//$NON-NLS-1$
						}
						os.close();
					}
				}
				catch (FileNotFoundException ex)
				{
					if (a_traceStream != null)
					{
						ex.printStackTrace(a_traceStream);
					}
					throw new IOException("Could not create file:" + filePath);
				}
				catch (IOException ex)
				{
					if (a_traceStream != null)
					{
						ex.printStackTrace(a_traceStream);
					}
					throw new IOException("IO error during writing of file:" + filePath);
				}
				is.close();
			}
		}
		if (zipFile != null)
		{
			zipFile.close();
		}
	}

	/**
	 * Canonical paths resolve ".." and links, so the prefix test holds for the real location; the
	 * separator is appended so "/dest" does not also match "/destX".
	 */
	private static void checkEntryPath(File a_destination, String a_name)
		throws IOException
	{
		File base = (a_destination != null) ? a_destination : new File(".");
		String basePath = base.getCanonicalPath();
		String entryPath = new File(base, a_name).getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix))
		{
			throw new IOException("Archive entry is outside of the destination directory: " + a_name);
		}
	}

	/**
	 * Unpacks a tar archive, such as the XFE dump the form cache retrieves, into the destination.
	 */
	private static void untar(File a_destination, File a_tarFile, PrintStream a_traceStream)
		throws IOException
	{
		traceMessage("Start unpacking archive: " + a_tarFile.getName(), a_traceStream);//$NON-NLS-1$
		try (TarArchiveInputStream tar = new TarArchiveInputStream(new FileInputStream(a_tarFile)))
		{
			for (TarArchiveEntry entry = tar.getNextTarEntry(); entry != null; entry = tar.getNextTarEntry())
			{
				String name = fixSeparators(entry.getName());
				checkEntryPath(a_destination, name);
				File file = new File(a_destination, name);
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					file.getParentFile().mkdirs();
					Files.copy(tar, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static ZipFile getZipFile(File a_zipFile)
		throws ZipException, IOException
	{
		ZipFile zipFile = null;
		String zipName = a_zipFile.getName().toLowerCase();
		// The suffix match is on the lower-cased name, like the test in deflate.
		if (zipName.endsWith("zip"))
		{
			zipFile = new ZipFile(a_zipFile);
		}
		else if (zipName.endsWith("jar"))
		{
			zipFile = new JarFile(a_zipFile);
		}
		return zipFile;
	}

	private static void unzipGZIP(File a_gzipFile, PrintStream a_traceStream) throws IOException
	{
		String zipFileName = a_gzipFile.getAbsolutePath();
		// The output name is the path with the trailing ".gz" (or "gz") suffix removed, in any
		// case, for example "a.txt.gz" becomes "a.txt".
		int suffixLength = zipFileName.toLowerCase().endsWith(".gz") ? 3 : 2;
		File outputFile = new File(zipFileName.substring(0, zipFileName.length() - suffixLength));
		GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(a_gzipFile));
		try
		{
			FileOutputStream os = new FileOutputStream(outputFile);
			int result = -1;
			byte[] b = new byte[4096];
			do
			{
				result = gzip.read(b);
				if (result != -1)
				{
					os.write(b, 0, result);
				}
			}
			while (result != -1);
			os.flush();
			gzip.close();
			os.close();

		}
		catch (FileNotFoundException ex)
		{
			if (a_traceStream != null)
			{
				ex.printStackTrace(a_traceStream);
			}
			throw new IOException("Could not open archive entry:" + a_gzipFile.getName());
		}
		catch (IOException ex)
		{
			if (a_traceStream != null)
			{
				ex.printStackTrace(a_traceStream);
			}
			throw new IOException("IO error during writing of file:" + outputFile);
		}
	}

    /**
     * Counts all entries, including directory entries.
     */
    public static int getCount(File a_file)
    throws ZipException, IOException
    {
        ZipFile zipFile = getZipFile(a_file);
        if (zipFile == null)
        {
            throw new RuntimeException("getCount cannot be called for other archives as *.zip and *.jar.");
        }
        int count=0;
        try
        {
            for (Enumeration enumEntries = zipFile.entries(); enumEntries.hasMoreElements(); )
            {
                count ++;
                enumEntries.nextElement();
            }
        }
        finally
        {
            zipFile.close();
        }
        return count;
    }

    //Replaces all slashes to the current platform`s separator.
    private static String fixSeparators(String inString)
    {
        char replaceChar;
        //Windows can work with forward or backward slashes
        if (File.separatorChar == '\\')
        //Windows
        {
            replaceChar = '/';
        }
        else
        {
            replaceChar = '\\';
        }
        String retString = inString.replace(replaceChar, File.separatorChar);
        return retString;

    }

	private static void traceMessage(String a_message,
									 PrintStream a_traceStream)
	{
		if (a_traceStream != null)
		{
			a_traceStream.println(a_message);
		}
	}

	/**
	 * Unpack an archive.
	 *
	 * @param a_args command-line arguments, an array of input file name and output directory.
	 */
	public static void main(String[] a_args)
	{
		if (a_args.length != 2)
		{
			System.out.println("Usage: java com.calravio.install.Unpack <zipfile> <destinationdir>");
		}
		else
		{
			try
			{
				// The arguments are given as the archive and then the destination, but deflate
				// takes the destination first, hence the swapped indices.
				deflate(new File(a_args[1]), new File(a_args[0]), null, System.err);
			}
			catch (IOException e)
			{
				System.out.println("Could not unzip " + a_args[0] + ": " + e.toString());
				e.printStackTrace();
			}
		}
	}
}
