package com.calravio.mpinstall;

import com.installshield.product.ProductActionSupport;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.wizard.WizardException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class InstallUtils
{
	private static long m_lastInstallDate = -1;

	private static ProductActionSupport m_support;

	public static void Init(ProductActionSupport support)
	{
		m_support = support;
	}

	public static String fixFileName(String FileName)
	{
		return fixFileName(FileName, false);
	}

	/**
	 * Converts separators to the platform's own. On non-Windows a path not starting with '/' or
	 * '.' gets "./" in front, e.g. "a\b" becomes "./a/b". FileName must not be empty there.
	 */
	public static String fixFileName(String FileName, boolean isShellUse)
	{
		char oldChar;
		String prefix = "";
		String mainpart = FileName;
		if (File.separatorChar == '\\')
			oldChar = '/';
		else
		{
			oldChar = '\\';
			if (FileName.charAt(0) != '/' && FileName.charAt(0) != '.')
				prefix = "./";

		}
		FileName = prefix + mainpart.replace(oldChar, File.separatorChar);
		// For shell use, a path containing a space is wrapped in quotes unless it is already
		// quoted at both ends.
		if (isShellUse && FileName.indexOf(' ') != -1)
			if (FileName.charAt(0) == '\"' && FileName.charAt(FileName.length() - 1) == '\"')
				;
			else
				FileName = "\"" + FileName + "\"";
		return FileName;
	}

	/**
	 * Replaces only the first match, e.g. ("a-b-c", "-", "+") gives "a+b-c".
	 */
	public static String stringReplace(String searchIn, String searchFor, String replaceBy)
	{
		int index = searchIn.indexOf(searchFor);
		if (index == -1)
			return searchIn;
		// index just after the matched text
		int startIndex = index + searchFor.length();
		String left = searchIn.substring(0, index);
		left += replaceBy;
		String right = searchIn.substring(startIndex, searchIn.length());
		String rest = left + right;
		return rest;
	}

	/**
	 * Replaces every match by recursing on the rest of the string, so text inserted by replaceBy
	 * is never searched again. searchFor must not be empty.
	 */
	public static String stringReplaceAll(String searchIn, String searchFor, String replaceBy)
	{
		int index = searchIn.indexOf(searchFor);
		if (index == -1)
			return searchIn;
		// index just after the matched text
		int startIndex = index + searchFor.length();
		String left = searchIn.substring(0, index);
		left += replaceBy;
		String right = searchIn.substring(startIndex, searchIn.length());
		String rest = left + stringReplaceAll(right, searchFor, replaceBy);
		return rest;
	}
	
	// registers the directory and its not yet existing parent directories with the uninstaller
	public static void putUninstallDirectory(String destDirName, UninstallerArchive uninstallerArchive)
	{
		//put a empty directory in the uninstaller so that it knows how to pre-create the directory before it unzips the file
		int separator=0,previousSeparator=0;
		//to be sure that everything is taken in consideration, we add the main directory of the file, then all intermediate directories needed to each intermediate separatorChar found
		
		while (separator > -1 ) {
			// The search starts at index 1, so a leading separator is skipped. For "/a/b/c", "/a"
			// and "/a/b" are registered if they don't exist yet, and then "/a/b/c" itself.
			separator=destDirName.indexOf(File.separatorChar,separator+1);
			if (separator != -1) {
				String fileRelatifToDecompressionFolder=destDirName.substring(0,separator);
				if (!(new File(fileRelatifToDecompressionFolder)).exists())
					uninstallerArchive.putInstalledFile(fileRelatifToDecompressionFolder);
				previousSeparator =separator;
			}
		}		
		//add the last dir
		uninstallerArchive.putInstalledFile(destDirName);		
	}

	public static String getDateFromMilliSecs(long milliSecs)
	{
		Date fileDate = new Date(milliSecs);
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(fileDate);
		Date date = calendar.getTime();

		return date.toString();
	}

	public static long getLastInstallDate()
	{
		// Computed once and cached. lastModified() returns 0 for a missing file, and that 0 is
		// then cached too.
		if (m_lastInstallDate == -1)
		{	
			//Figure out the date of the previous installation
			//This can be found by looking at the date of the uninstall file.
			
			String uninstallFileName = InstallUtils.fixFileName(LogFile.getLogFilePath() + "/_uninst/uninstall.inf");
			File uninstallFile = new File(uninstallFileName);
			m_lastInstallDate = uninstallFile.lastModified();
			LogFile.Log("Last installation or update was on : " + InstallUtils.getDateFromMilliSecs(m_lastInstallDate));
		}
		return m_lastInstallDate;
	}
	
	// check whether the last update date of the file is newer than the last installation date
	public static boolean fileIsChanged(String fileName)
	{		
		File file = new File(fileName);
		if (!file.exists())
			return false;
		
		long fileDate = file.lastModified();

		if (fileDate > InstallUtils.getLastInstallDate())
			LogFile.Log("Changed file detected. " + fileName + " has been changed on " + InstallUtils.getDateFromMilliSecs(fileDate));

		return (fileDate > InstallUtils.getLastInstallDate());
	}

	/*
	  backupChangedFile()
	  This method creates a backup of the file fileName if it has been changed
	  since the last installation.
	  The file is backed up in directory <installDir>/backup/<lastInstallDate>/...
	  where <lastInstallDate> is the time stamp of the old installation.
	*/
	
	public static void backupChangedFile(String fileName, UninstallerArchive uninstallerArchive)
	{
		//If the file has been changed, make a backup of the file
		if (InstallUtils.fileIsChanged(fileName))
		{
			// fileName must begin with the log path. The backup keeps the same relative path under
			// backup/<millis>.
			String shortFileName = fileName.substring(LogFile.getLogFilePath().length(), fileName.length());
			String backupFileName = InstallUtils.fixFileName(LogFile.getLogFilePath() + "/backup/" + InstallUtils.getLastInstallDate() + shortFileName);
			LogFile.Log("Created backup of " + fileName);
			try
			{
				// Creates the parent folders of the backup file before it is opened for writing.
				InstallUtils.createDirectory(backupFileName);
				FileInputStream is = new FileInputStream(fileName);
				FileOutputStream os = new FileOutputStream(backupFileName);
				
				putUninstallDirectory(backupFileName, uninstallerArchive);
				
				byte[] buffer = new byte[4096];
				int read;
				while((read = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, read);
				}
				os.close();
				is.close();
			}
			catch(FileNotFoundException fnfe)
			{
				fnfe.printStackTrace();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}

	public static void createDirectory(String filename)
	{
		// filename must contain a platform separator, or substring throws.
		String directory = filename.substring(0,filename.lastIndexOf(File.separatorChar  ));
		File file = new File(directory);
		file.mkdirs();
	}

	private static int m_count = 0;

	public static int removeDirectory(String directory)
	{
		return removeDirectory(directory, true);
	}

	/**
	 * m_count is a static shared by the recursion and reset only by the top-level call; it counts
	 * files only, not folders.
	 */
	private static int removeDirectory(String directory, boolean initCount)
	{
		if (initCount)
		{
			m_count = 0;
		}
		
		File directoryFile = new File(directory);
		if (!directoryFile.exists())
			return m_count;

		File [] files = directoryFile.listFiles();
		// listFiles() gives null if the path is not a directory.
		for (int i = 0; i < files.length; i++)
		{
			File currFile = files[i];
			LogFile.Log(currFile.getPath());
			if (currFile.isDirectory() && !Files.isSymbolicLink(currFile.toPath()))
			{
				removeDirectory(currFile.getPath(), false);
			}
			else
			{
				currFile.delete();
				m_count++;
			}
		}
		directoryFile.delete();

		return m_count;
	}

	public static void checkUserCanceledInstallation() throws WizardException
	{
		// This does nothing until Init has supplied a support object.
		if ( (m_support != null) && m_support.getOperationState().isCanceled() ) { 
			throw new WizardException(501); 
		} 
	}
}
