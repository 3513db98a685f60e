/*
 * Wraps a cached form file, giving its timestamp, a lazily created writer, and a copy of its
 * contents to an output stream. The canonical path is read once in the constructor. The form name
 * and directory are cut from that path on first request and cached. Language code and package
 * combination are plain values set by callers.
 */
package com.calravio.webtop.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class CachedForm
{
	private File m_file = null;
	private PrintWriter m_printWriter;
	private String m_formName;
	private String m_formDir;
	private String m_languageCode;
	private String m_packageCombination;
	private String m_canonicalPath;

	public CachedForm(File aFile) throws IOException
	{
		this.m_file = aFile;
		this.m_canonicalPath = m_file.getCanonicalPath();
	}

	public final long lastModified()
	{
		return m_file.lastModified();
	}

	public final boolean exists()
	{
		// File.length returns 0 for a missing file as well, so both a missing and an empty file
		// count as absent.
		if (m_file.length() == 0)
			return false;
		return m_file.exists();
	}

	/** Returns the print writer of this cached form, creating it on
	 * first use, to write new data to.
	 * @throws IOException
	 */
	public final synchronized PrintWriter getWriter() throws IOException
	{
		if (m_printWriter == null)
		{
			// Opening the stream truncates the file; with autoflush off, the caller must flush or
			// close the writer to get data to disk.
			m_printWriter = new PrintWriter(new FileOutputStream(m_file), false);
		}
		return m_printWriter;
	}

	public final void copy(OutputStream aOut) throws IOException
	{
		FileInputStream in = new FileInputStream(m_file);
		// Locks the output stream for the whole copy. Both streams are closed when the copy
		// ends, also when an exception occurs.
		try
		{
			synchronized (in)
			{
				synchronized (aOut)
				{
					byte[] buffer = new byte[4096];
					// Copies 4096 bytes at a time until read returns -1 at end of file.
					int cnt = in.read(buffer);
					while (cnt > 0)
					{
						aOut.write(buffer, 0, cnt);
						cnt = in.read(buffer);
					}
				}
			}
		}
		finally
		{
			try
			{
				in.close();
			}
			finally
			{
				aOut.close();
			}
		}
	}

	public String getFullFileName() throws IOException
	{
		return m_file.getCanonicalPath();
	}

	public File getFile()
	{
		return m_file;
	}
	
	public String getFormName()
	{
		if (m_formName == null)
		{
			// Example: canonical path /cache/forms/ABCDE123 gives name ABCDE123 and directory
			// /cache/forms.
			int nameIndex = m_canonicalPath.lastIndexOf(File.separator) + File.separator.length();
			m_formName = m_canonicalPath.substring(nameIndex);
		}
		return m_formName;
	}
	
	public String getFormDir()
	{
		if (m_formDir == null)
		{
			int endIndex = m_canonicalPath.lastIndexOf(File.separator);
			m_formDir = m_canonicalPath.substring(0, endIndex);
		}
		return m_formDir;
	}
	
	public String getLanguageCode()
	{
		return m_languageCode;
	}

	public String getPackageCombination()
	{
		return m_packageCombination;
	}

	public String getPackageModule()
	{
		// A form name shorter than five characters throws StringIndexOutOfBoundsException.
		return getFormName().substring(0, 5);
	}
	
	public void setLanguageCode(String m_languageCode)
	{
		this.m_languageCode = m_languageCode;
	}

	public void setPackageCombination(String m_packageCombination)
	{
		this.m_packageCombination = m_packageCombination;
	}
}
