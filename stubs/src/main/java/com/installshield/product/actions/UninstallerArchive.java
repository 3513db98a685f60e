// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.product.actions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * The files and folders an install created, in the order they were registered. Removing them
 * goes backwards, and a folder goes only once it is empty.
 */
public class UninstallerArchive
{
	private Vector m_installedFiles = new Vector();

	public void putInstalledFile(String a_path)
	{
		String path = new File(a_path).getAbsolutePath();
		if (!m_installedFiles.contains(path))
			m_installedFiles.addElement(path);
	}

	public void save(File a_file) throws IOException
	{
		a_file.getParentFile().mkdirs();
		Files.write(a_file.toPath(), m_installedFiles);
	}

	public void load(File a_file) throws IOException
	{
		m_installedFiles = new Vector(Files.readAllLines(a_file.toPath()));
	}

	/**
	 * Returns how many files and folders were removed.
	 */
	public int removeInstalledFiles()
	{
		int removed = 0;
		for (int i = m_installedFiles.size() - 1; i >= 0; i--)
		{
			File file = new File((String) m_installedFiles.elementAt(i));
			String[] children = file.list();
			if ((children == null || children.length == 0) && file.delete())
				removed++;
		}
		return removed;
	}
}
