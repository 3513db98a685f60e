// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizardx.ui;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Lets the user pick a folder (selection type 1) or a file (2). dirName() is null when nothing
 * was picked.
 */
public class DirectoryBrowser
{
	private Frame m_owner;
	private String m_title;
	private FileService m_fileService;
	private int m_selectionType = 1;
	private String m_initialDirectory;
	private String m_dirName;

	public DirectoryBrowser(Frame a_owner, String a_title, String a_initialName, FileService a_fileService, String a_folderLabel)
	{
		m_owner = a_owner;
		m_title = a_title;
		m_fileService = a_fileService;
	}

	public void setSelectionType(int a_selectionType)
	{
		m_selectionType = a_selectionType;
	}

	/**
	 * A path that is not a folder starts the browser in its parent folder.
	 */
	public void setInitialDirectory(String a_directory) throws ServiceException
	{
		m_initialDirectory = m_fileService.isDirectory(a_directory) ? a_directory : new File(a_directory).getParent();
	}

	public void run()
	{
		if (m_selectionType == 1)
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
		final FileDialog dialog = new FileDialog(m_owner, m_title, FileDialog.LOAD);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent a_event)
			{
				dialog.dispose();
			}
		});
		dialog.setDirectory(m_initialDirectory);
		dialog.setVisible(true);
		m_dirName = null;
		if (dialog.getDirectory() != null && dialog.getFile() != null)
			m_dirName = m_selectionType == 1 ? dialog.getDirectory() : new File(dialog.getDirectory(), dialog.getFile()).getPath();
	}

	public String dirName()
	{
		return m_dirName;
	}

	/** Named by the panels' builders for packaging; this stand-in's browser needs no body. */
	public static class IconBase11
	{
	}

	/** Named by the panels' builders for packaging. */
	public static class IconListBox11
	{
	}

	/** Named by the panels' builders for packaging. */
	public static class DirTextDisplay
	{
	}

	/** Named by the panels' builders for packaging. */
	public static class FileStructure
	{
	}

	/** Named by the panels' builders for packaging. */
	public static class Comparator
	{
	}
}
