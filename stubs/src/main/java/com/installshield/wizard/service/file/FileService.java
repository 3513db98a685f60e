// Plain stand-in for the installer wizard host (com.installshield), which is not in this tree and not served.
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

import java.io.File;

/**
 * File queries of the wizard, on the local file system.
 */
public class FileService
{
	public boolean isFile(String a_path) throws ServiceException
	{
		return new File(check(a_path)).isFile();
	}

	public boolean isDirectory(String a_path) throws ServiceException
	{
		return new File(check(a_path)).isDirectory();
	}

	private static String check(String a_path) throws ServiceException
	{
		if (a_path == null)
			throw new ServiceException("No path given");
		return a_path;
	}
}
