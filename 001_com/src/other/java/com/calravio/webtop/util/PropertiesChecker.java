/*
 * Reports properties-file keys that appear nowhere in the Java sources under a base directory.
 * checkResourceFile first concatenates every .java file found recursively. For each properties
 * line, it takes the trimmed text before the first '=' and prints a message when that text is not
 * a substring of the concatenation. The type decides which subtrees are skipped: CLIENT skips
 * paths containing java_server and any other value skips java_client. Both skip directories whose
 * path ends in classes.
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
    
	private static FilenameFilter s_javaFilter = new FilenameFilter()
	{
		public boolean accept(File dir, String name)
		{
			return (name.endsWith(".java"));
		}
	};

	public static FileFilter s_dirFilter = new FileFilter()
	{
		public boolean accept(File f)
		{
			if (f.isDirectory())
				return true;
			else
				return false;
		}

	};
	
	public final static int CLIENT = 0;
	public final static int SERVER = 1;
    
    private String m_baseDirString;
    private File m_baseDir;
    
    public PropertiesChecker(String a_baseDir)
    {
    	m_baseDirString = a_baseDir;
    	m_baseDir = new File (m_baseDirString);
    }
	
    public void checkResourceFile(String a_resourceFile, int a_type)
    {
    	// load all java files, concat the result to a single string
    	String javaSum = loadJavaFiles(a_type);
    	System.out.println ("Starting analysis");
    	
    	// now load the properties file and analyze it
    	try
    	{
    		String str;
    		BufferedReader in = new BufferedReader(new FileReader(a_resourceFile));
    		// Lines without '=' are skipped in analyzeResult, but a comment line that holds an '='
    		// is still checked as if it were a key.
    		while ((str = in.readLine()) != null)
    			analyzeResult (a_resourceFile, str, javaSum);
    		
    		in.close();
    	}
    	catch (IOException ex)
    	{
    		System.out.println("Error while reading properties file "+ex.getMessage());
    	}
    }
    
    private void analyzeResult (String a_resourceFile, String a_line, String a_javaSum)
    {
    	int index = a_line.indexOf("=");
    	if (index > -1)
    	{
    		String subLine = a_line.substring(0,index);
    		subLine = subLine.trim();
    		// This is a plain substring test over all source text, so key save counts as found if
    		// any file contains, say, saveAll.
    		if (a_javaSum.indexOf(subLine) == -1)
    			System.out.println ("Resource "+subLine+" in properties file "+a_resourceFile+" not found");
    	}
    }
    
    public String loadJavaFiles(int a_type)
    {
    	System.out.println ("Loading Java Files");
    	return loadJavaFiles(m_baseDir, a_type);
    }
    
    private String loadJavaFiles(File a_dir, int a_type)
    {
    	String content = "";
    	
    	// load all java files in this directory to content
		File[] files = a_dir.listFiles(s_javaFilter);
		for (int i = 0; i < files.length; i++)
		{
			String fullName = files[i].toString();
			content = content+loadJavaFile(fullName);
		}

		// load all subdirectories and look for other java files
		File[] subdirs = a_dir.listFiles(s_dirFilter);
		for (int i = 0; i < subdirs.length; i++)
		{
			String path = subdirs[i].toString();
			
			if (a_type == 0)
			{
				if ((path.endsWith("classes") == false) && (path.indexOf("java_server") == -1))
					content = content+loadJavaFiles(subdirs[i], a_type);
			}
			else
			{
				if ((path.endsWith("classes") == false) && (path.indexOf("java_client") == -1))
					content = content+loadJavaFiles(subdirs[i], a_type);
			}
		}
		return content;
    }
    
    private String loadJavaFile(String a_javaFile)
    {
    	String content = "";
    	try
    	{
    		String str;
    		BufferedReader in = new BufferedReader(new FileReader(a_javaFile));
    		while ((str = in.readLine()) != null)
    			content = content+str;

    		in.close();
    	}
    	catch (IOException ex)
    	{
    		// A file that fails to read contributes whatever was read before the error, possibly
    		// nothing, and the scan goes on.
    		System.out.println("Error while reading properties file "+ex.getMessage());
    	}
    	
    	return content;
    }
}
