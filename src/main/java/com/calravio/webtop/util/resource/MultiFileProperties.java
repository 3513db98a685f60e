/*
 * Merges several properties files into one key/value table held by an inner PropertiesResource
 * subclass, and answers lookups from it through getProperty. Every constructor goes through init,
 * which sets the base path and the local-or-URL mode before loading the names in array order. Each
 * file is read by hand as UTF-8 lines, so entries from all files land in the table returned by
 * getProperties.
 */
package com.calravio.webtop.util.resource;

import com.calravio.webtop.util.PropertiesResource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class MultiFileProperties
{
	private MultiPropertiesFilesPropertiesResource m_allProperties;
	private ResourceStreamProvider m_provider;
	
	public interface ResourceStreamProvider
	{
		public InputStream getPropertiesResourceStream(String fileName);
	}
	
	public MultiFileProperties(ResourceStreamProvider provider, boolean localFiles, String basePath, String[] fileNames)
	{
		init(provider, localFiles, basePath, fileNames);
	}
	
	public MultiFileProperties(ResourceStreamProvider provider, String[] fileNames)
	{
		init(provider, true, null, fileNames);
	}
	
	public MultiFileProperties(ResourceStreamProvider provider, boolean localFiles, String[] fileNames)
	{
		init(provider, localFiles, null, fileNames);
	}

	private void init(ResourceStreamProvider provider, boolean localFiles, String basePath, String[] fileNames)
	{
		m_provider = provider;
		
		try
		{
			m_allProperties = new MultiPropertiesFilesPropertiesResource("allproperties");
			m_allProperties.setBasePath(basePath);
			m_allProperties.setLocalFiles(localFiles);
			// fileNames must not be null; an empty array leaves the table with no file entries.
			int count = fileNames.length;
			for (int index = 0; index < count; index++)
			{
				// The per-file catch lets one missing or unreadable file be reported without
				// stopping the files after it.
				try
				{
					addProperties(fileNames[index]);
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
					System.out.println("Properties file not found or not UTF8: " + fileNames[index]);
				}
			}
		}
		catch (IOException e)
		{
		}
	}
	
	public void addProperties(String fileName)
		throws IOException
	{
		m_allProperties.addProperties(fileName);
	}
	
	public String getProperty(String key)
	{
		return m_allProperties.getProperty(key);
	}
	
	private class MultiPropertiesFilesPropertiesResource
		extends PropertiesResource
	{
		private boolean m_localFiles = true;
		private String m_basePath;

		public MultiPropertiesFilesPropertiesResource(String name)
			throws IOException
		{
			super(name);
		}
	
		protected boolean mustCacheProperties()
		{
			return true;
		}
		
		public void refresh()
			throws IOException
		{
			setProperties(new Properties());
		}

		/**
		 * 	@throws IOException */
		protected void addProperties(InputStream in)
			throws IOException
		{
			// A null stream means nothing was found, so the call adds nothing instead of failing.
			if (in == null)
			{
				return;
			}

			BufferedInputStream bis = new BufferedInputStream(in);
			InputStreamReader isr = new InputStreamReader(bis, "UTF8");
			BufferedReader br = new BufferedReader(isr);
			
			String line = br.readLine();

			Properties p = getProperties();

			while (line != null)
			{
				// The line is split at the first "=" only, so "a = b=c" gives key "a" and value
				// "b=c". Lines without "=" are skipped, and no escapes or continuations are
				// handled.
				int equalsIndex = line.indexOf("=");
				if (equalsIndex != -1)
				{
					p.put(line.substring(0, equalsIndex).trim(), line.substring(equalsIndex + 1, line.length()).trim()); 
				}
				line = br.readLine();
			}

			br.close();			
			isr.close();
		}

		/**
		 * 	@throws IOException */
		public void addProperties(String fileName)
			throws IOException
		{
			// The base path is joined by plain concatenation, so it must end with a separator:
			// "res/" plus "x.properties" gives "res/x.properties".
			if (m_basePath != null)
			{
				fileName = m_basePath + fileName;
			}
			
			InputStream in;
			if (m_localFiles)
			{
				if (m_basePath != null)
				{
					in = new FileInputStream(fileName);
				}
				else
				{
					// This name rewrite happens only in local mode with no base path, before the
					// provider is asked.
					if(fileName.indexOf("chinese.properties")!=-1) {
						fileName = fileName.replaceFirst("chinese.properties","chinesesimplified.properties");
					} else if(fileName.indexOf("portugese.properties")!=-1) {
						fileName = fileName.replaceFirst("portugese.properties","portugeseeuropean.properties");
					}
					try{
						in = m_provider.getPropertiesResourceStream(fileName);
					}catch(Exception e){
						e.printStackTrace();
						in = null;
					}

					// The system class loader is the fallback when the provider returns null or
					// throws.
					if (in == null)
					{
						in = ClassLoader.getSystemResourceAsStream(fileName);
					}
				}
			}
			else
			{
				// Outside local mode the name, base path included, must be a full URL.
				URL url = new URL(fileName);
				URLConnection connection = url.openConnection();
				connection.setUseCaches(true);
				in = connection.getInputStream();
			}
			addProperties(in);

			// The stream is closed here too, because the null check inside
			// addProperties(InputStream) does not close anything.
			if (in != null)
			{
				in.close();
			}
		}
		
		public void setBasePath(String basePath)
		{
			m_basePath = basePath;
		}
		
		public void setLocalFiles(boolean localFiles)
		{
			m_localFiles = localFiles;
		}
	}
}
