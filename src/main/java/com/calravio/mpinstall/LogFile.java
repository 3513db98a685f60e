/*
 * Static append-mode log shared by the installer classes: Init opens the file once, Log timestamps
 * each entry, prints it and writes it, and Close releases the writer. Before Init, or after Close,
 * Log only prints to standard output. getLogFilePath also serves InstallUtils as the base of
 * install-relative paths.
 */
package com.calravio.mpinstall;

import com.installshield.product.ProductAction;
import com.installshield.product.actions.UninstallerArchive;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

public class LogFile extends ProductAction
{
    private static String m_logFileName = "installationlog.txt";
    private static String m_logFilePath;
    private static File m_logFile = null;
    private static FileWriter m_logFileWriter = null;
    private static int m_filePointer = 0;
    public static String endLine;

    public static void Init(String filePathName, UninstallerArchive uninstallerArchive)
    {
        try
        {
            m_logFilePath = InstallUtils.fixFileName(filePathName);

	    // Only the first Init opens a file; later calls update the path and endLine but keep
	    // writing to the file opened first.
	    if (m_logFile == null)
            {
            	if (uninstallerArchive != null)
            	{
                	// When an archive is given, the log file and its missing parent directories
                	// are registered with it.
                	uninstallerArchive.putInstalledFile(InstallUtils.fixFileName(m_logFilePath + "/" + m_logFileName));
                	InstallUtils.putUninstallDirectory(m_logFilePath, uninstallerArchive);
                }
                //create the directory as well, if needed
                File createDirsAsWell = new File(m_logFilePath);
                createDirsAsWell.mkdirs();
                m_logFile = new File(m_logFilePath, m_logFileName);
                // Opened in append mode, so earlier runs' entries are kept.
                m_logFileWriter = new FileWriter(InstallUtils.fixFileName(m_logFilePath + "/" + m_logFileName), true);
            }


            if (File.separatorChar == '/') // linux
                endLine = "\n";
            else
                endLine = "\r\n";
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }
    }

    public static String getLogFilePath()
    {
        return m_logFilePath;
    }

    public static File getLogFile()
    {
        return m_logFile;
    }

    public static void Log(String logText)
    {
        try
        {
            String logString = Calendar.getInstance().getTime().toString();
            // Empty text writes only a line break, with no timestamp.
            if (logText.length() > 0)
            {
                // The line break comes before each entry, so the file does not end with one.
                logString = endLine + "[" + logString + "] " + logText;
            }
            else
            {
                logString = endLine;
            }

            System.out.println(logString);

            if (m_logFileWriter != null)
            {
                m_logFileWriter.write(logString);
                // Flushed after every entry so the text is already on disk if the installer stops.
                m_logFileWriter.flush();
            }
        }
        catch (IOException ioex)
        {
             ioex.printStackTrace();
        }
    }
    
    public static void Close()
    {
        try
        {
            m_logFileWriter.close();
            // Clearing both fields lets a later Init open a fresh writer.
            m_logFileWriter = null;
            m_logFile = null;
        }
        catch (IOException ioex)
        {
            ioex.printStackTrace();
        }
    }
}
