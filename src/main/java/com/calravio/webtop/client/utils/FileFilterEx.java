package com.calravio.webtop.client.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension.
 */
public class FileFilterEx extends FileFilter
{
	private final String m_description;
	private final String m_extension;

	/**
	 * @param a_description the text the chooser shows for this filter
	 * @param a_extension the extension without the dot, such as "xml"
	 */
	public FileFilterEx(String a_description, String a_extension)
	{
		m_description = a_description;
		// Stored in lower case with the dot, so "XML" matches "a.xml" and "b.XML" and the
		// description reads "(*.xml)".
		m_extension = "." + a_extension.toLowerCase();
	}

	public boolean accept(File a_file)
	{
		// Folders always pass so the user can move between them.
		return a_file.isDirectory() || a_file.getName().toLowerCase().endsWith(m_extension);
	}

	public String getDescription()
	{
		return m_description + " (*" + m_extension + ")";
	}
}
