/*
 * Reports property keys that never appear in the project's Java source. The caller builds it with
 * a base directory; checkResourceFile then concatenates every .java file under that directory into
 * one string. It tests each "key=value" line of the properties file against that string with a
 * plain substring search and prints each key that is not found.
 */
package com.calravio.webtop.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;

public class PropertiesChecker
{

	/* --------------------------- Constants ----------------------------- */
	public static FileFilter s_dirFilter = new FileFilter()
	{
		public boolean accept(File file)
		{
			if (file.isDirectory())
				return true;
			else
				return false;
		}
	};

	private static FilenameFilter s_javaFilter = new FilenameFilter()
	{
		public boolean accept(File dir, String name)
		{
			return (name.endsWith(".java"));
		}
	};

	/**
	 * Selects which side's directories are skipped: CLIENT skips paths containing "java_server",
	 * and any other value skips paths containing "java_client".
	 */
	public final static int CLIENT = 0;
	public final static int SERVER = 1;

	private String m_baseDirString;

	private File m_baseDir;

	public PropertiesChecker(String baseDirString)
	{
		m_baseDirString = baseDirString;
		m_baseDir = new File(m_baseDirString);
	}

	public void checkResourceFile(String filename, int client_server)
	{
		String javaSource = loadJavaFiles(client_server);
		System.out.println("Starting analysis");

		try
		{
			BufferedReader reader =
				new BufferedReader(new FileReader(filename));
			String line;
			while((line = reader.readLine()) != null)
			{
				analyzeResult(filename, line, javaSource);
			}
			reader.close();

		}
		catch(IOException e)
		{
			System.out.println(
				"Error while reading properties file " + e.getMessage());
		}
	}

	private void analyzeResult(
		String filename,
		String line,
		String javaSource)
	{
		// Lines without '=' are ignored, such as blank lines, most comments and "key: value"
		// entries.
		int loc = line.indexOf("=");
		if (loc > -1)
		{
			String key = line.substring(0, loc).trim();

			// A plain substring match: the key "title" counts as found inside "subtitle", and an
			// empty key always matches at index 0.
			loc = javaSource.indexOf(key);
			if (loc == -1)
			{
				System.out.println(
					"Resource "
						+ key
						+ " in properties file "
						+ filename
						+ " not found");
			}

		}
	}

	public String loadJavaFiles(int client_server)
	{
		System.out.println("Loading Java Files");
		return loadJavaFiles(m_baseDir, client_server);
	}

	private String loadJavaFiles(File dir, int client_server)
	{
		String javaSource = "";
		File files[] = dir.listFiles(s_javaFilter);
		for (int i = 0; i < files.length; i++)
		{
			String forDebug = files[i].toString();
			javaSource += loadJavaFile(forDebug);
		}

		File dirs[] = dir.listFiles(s_dirFilter);
		for (int i = 0; i < dirs.length; i++)
		{
			String forDebug = dirs[i].toString();
			if (client_server == CLIENT)
			{
				// Matches the full path, not just the directory name: if the base path itself
				// contains "java_server", every subdirectory is skipped for CLIENT.
				if ((!forDebug.endsWith("classes"))
					&& (!(forDebug.indexOf("java_server") > -1)))
					javaSource += loadJavaFiles(dirs[i], client_server);
			}
			else
			{
				if ((!forDebug.endsWith("classes"))
					&& (!(forDebug.indexOf("java_client") > -1)))
					javaSource += loadJavaFiles(dirs[i], client_server);
			}
		}
		return javaSource;
	}

	private String loadJavaFile(String filename)
	{
		String javaSource = "";
		String line;

		try
		{
			BufferedReader reader =
				new BufferedReader(new FileReader(filename));

			while((line = reader.readLine()) != null)
			{
				// Lines are joined with no separator, so the end of one source line and the start
				// of the next can together form a key and count as a match.
				javaSource += line;
			}
			reader.close();

		}
		catch(IOException e)
		{
			System.out.println(
				"Error while reading properties file " + e.getMessage());
		}

		return javaSource;
	}

}
