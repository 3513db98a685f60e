/*
 * Base for report designs that fetch files over a backend connection into local directories.
 * getDataFile asks a backend DLL function for its temporary directory (falling back to BSE/tmp),
 * copies the named file into reporttmp under the HTML directory through copyFile, and then asks
 * the backend to delete its copy. copyFile streams the remote bytes through the connection; a
 * .properties file first goes to a temporary .utf8 file and is then converted into the
 * destination. Subclasses use getConnection, getActualPath, getLocalFile and the cache directory.
 * The constructor sets that directory to reportdesigns/<backend> under the given root.
 */
package com.calravio.erp.server.qbr;

import com.branerix.erp.util.CharsetFileConverter;
import com.branerix.webui.server.util.StringUtils;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.PipelineUtil;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

public abstract class AbstractReportDesign implements IReportDesign
{
	/**
	 * Created per instance from getClass(), so log lines name the concrete subclass rather than
	 * this base class.
	 */
	protected Logger LOG = Logger.getLogger(getClass());
	private static final String REPORT_DLL = "ottdllrpt.com";
	private static final String BSE_VAR = "${BSE}";
	private static final String CACHEROOT_SUFFIX = "reportdesigns";
	private static final String TEMPDATA_SUFFIX = "reporttmp";
	private static final int BUFSIZE = 1024;
	private final Connection   m_connection;
	private final String       m_designName;
	private File               m_cacheFile;
	/**
	 * Temporary directory last reported by the backend; rewritten on every getDataFile call, and
	 * empty or null when the backend gives none.
	 */
	private String 			   m_bseTemp = "";

	/**
	 * Without a design name or cache root, the cache path is built from a null parent and so
	 * resolves to a relative reportdesigns path.
	 */
	AbstractReportDesign(Connection a_connection)
	{
		this(null, a_connection, null);
	}

	AbstractReportDesign(String a_designName,
	                     Connection a_connection,
	                     File a_cacheRoot)
	{
		// The connection must be stored before addSystemSpecificPathTo runs, because that method
		// reads m_connection to pick the backend subdirectory.
		m_connection = a_connection;
		m_designName = a_designName;
		m_cacheFile = addSystemSpecificPathTo(a_cacheRoot);
	}

	/**
	 * Copies a backend data file into the local reporttmp directory, removes the backend original
	 * and returns the local path. Example: with no temp directory reported and BSE "/u/bse",
	 * "r.dat" is read from "/u/bse/tmp/r.dat", and the returned path ends in reporttmp/r.dat.
	 */
	public String getDataFile(String a_datafileName) throws ReportStatusException
	{
		String sourceDatafile = "";
		String sourceFileSeparator = getSourceFileSeparator();	
		
		BaanDLLCall DLLcall = m_connection.createDLLCall(REPORT_DLL, "ttdllrpt.com.get.BSE_TMP", "string", null);
        try
        {
            DLLcall.execute();
        }
        catch (BaanDLLCallException e)
        {
            // A failed lookup is only logged; the path is then built from whatever value the call
            // reports.
            LOG.error("Backend DLL call \"" + DLLcall.getFunction() + "\" in \"" + DLLcall.getDLL() + "\" failed");
        }
		m_bseTemp = DLLcall.getReturnStringValue();
		if (m_bseTemp != null){
			m_bseTemp=m_bseTemp.trim();
		}
		
		// A value that is blank after trimming means the backend has no separate temp directory,
		// so the BSE tmp directory is used.
		if (StringUtil.isEmpty(m_bseTemp) ){
			sourceDatafile = m_connection.getConnectionData().getBSE() + sourceFileSeparator 
			+"tmp" + sourceFileSeparator + a_datafileName;
		}
		else {
			sourceDatafile = m_bseTemp + sourceFileSeparator + a_datafileName;

		}
		WebtopUtils.checkFilePath(a_datafileName);
		File destinationDatafile = getLocalDatafilePath(a_datafileName);
		copyFile(sourceDatafile, destinationDatafile);		
		
		// The backend copy is deleted only after the local copy succeeded, because copyFile throws
		// on failure and that ends this method first.
		DLLcall = m_connection.createDLLCall(REPORT_DLL, "ttdllrpt.com.delete.file", "i8", null);
		Parameter dataFile = new Parameter("filename", "in");
		dataFile.setValue(sourceDatafile);
		DLLcall.setParameters(new Parameter[] {dataFile});
        try
        {
            DLLcall.execute();
            
            // A negative return code counts as a failed delete; it is logged and the local path is
            // still returned.
            if (DLLcall.getReturnLongValue() < 0)
            {
                LOG.error ("Cannot delete file " + sourceDatafile + " from backend (error " + DLLcall.getReturnLongValue() + ")");            
            }     
        }
        catch (BaanDLLCallException e)
        {
            LOG.error("Backend DLL call \"" + DLLcall.getFunction() + "\" in \"" + DLLcall.getDLL() + "\" failed");
        }
        
        return destinationDatafile.getPath();
	}
	
//------------------------------------------------------------------------------    
	/**
	 * Copies a backend file to a local file. Files ending in ".properties"
	 * are converted from UTF-8 to escaped unicode.
	 * @param  a_source The backend source file
	 * @param  a_destinationFile The destination file
	 */
	final void copyFile(String a_source, File a_destinationFile) throws ReportStatusException
	{
		// A properties file is first written raw to a sibling ".utf8" file, then converted into
		// the requested destination, after which the temporary file is deleted.
		boolean isProperties = a_source.endsWith(".properties");
		
		FileOutputStream destinationDesignStream = null;
		InputStream sourceDesignStream = null;
		//
		// Create the directory if it does not exist
		//
		if (! a_destinationFile.getParentFile().exists())
		{
			a_destinationFile.getParentFile().mkdirs();
		}

		int count = 0;
		File destinationFile = a_destinationFile;
		if (isProperties)
			destinationFile = new File(a_destinationFile.getPath() + ".utf8");
		try
		{
			destinationDesignStream =
				new FileOutputStream(destinationFile);
			sourceDesignStream = m_connection.openForRead(a_source, true);
			byte[] buffer = new byte[BUFSIZE]; 
			// Reads up to BUFSIZE bytes per pass and writes exactly the count read, until read
			// returns -1 at the end of the stream.
			do
			{
				count = sourceDesignStream.read(buffer);
				if (count != -1)
				{
					destinationDesignStream.write(buffer, 0, count);
				}
			} while (count != -1);
			destinationDesignStream.close();
		}
		catch (FileNotFoundException e)
		{
			// Both failures, including a missing source or an unwritable destination, become
			// STATUS_DATA_NOT_COPIED, with both paths in the message.
			throw createFileNotCopiedException(a_source, destinationFile.getPath(), e);
		}
		catch (IOException e)
		{
			throw createFileNotCopiedException(a_source, destinationFile.getPath(), e);
		}
		finally
		{
			if (sourceDesignStream != null)
			{
				try
				{
					sourceDesignStream.close();
				}
				catch (IOException e)
				{
					LOG.error("Cannot close backend stream", e);
				}
			}
		}
		
		if (isProperties)
		{
			try {
				// A false result from the converter is reported as a charset conversion error, and
				// so is an IOException.
				if (!CharsetFileConverter.utf8ToEscUnicodeFile(destinationFile, a_destinationFile))
				{
					throw new ReportStatusException(
							"Illegal parameters",
							ReportStatusException.STATUS_CHARSET_CONVERSION_ERROR );
				}
			} catch (IOException e) {
				throw new ReportStatusException(
						e, 
						ReportStatusException.STATUS_CHARSET_CONVERSION_ERROR);
			}
			
			// Reached only after a successful conversion; on a conversion error the .utf8 file
			// stays on disk.
			destinationFile.delete();
		}
	}

//------------------------------------------------------------------------------    
	private ReportStatusException createFileNotCopiedException(String a_source, String a_destination, Exception e)
    {
        ReportStatusException ex = new ReportStatusException(
            " Source: \"" + a_source + "\"" +
            " Destination: \"" + a_destination + "\"", e, ReportStatusException.STATUS_DATA_NOT_COPIED);
        // Logs a sanitized form of the message, while the returned exception keeps the raw text.
        LOG.error (StringUtils.logSanitize(ex.getMessage()), e);
        return ex;
    }
    
//------------------------------------------------------------------------------    
	/**
	 * Returns the appropriate char to separate directories on the source
	 * system
	 * @return java.lang.String The separation char
	 */
	final String getSourceFileSeparator()
	{
		// The separator is inferred from the BSE path: a slash wins if one is present, otherwise a
		// backslash; with neither, null is returned.
		String bse = m_connection.getConnectionData().getBSE();
		if (bse.indexOf('/') != -1)
		{
			return "/";
		}
		else if (bse.indexOf('\\') != -1)
		{
			return "\\";
		}
		return null;
 	}

	/**
	 * Builds <HTML directory>/reporttmp/<name>, adding a separator only when the HTML directory
	 * has no trailing one.
	 */
	private File getLocalDatafilePath(String datafileName)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(WebtopUtils.getFullHTMLDirectory());
		if (!sb.toString().endsWith(File.separator))
		{
			sb.append(File.separator);
		}
		sb.append(TEMPDATA_SUFFIX);
		sb.append(File.separator);
		sb.append(datafileName);

		File tempDataFile = new File (sb.toString());
		return tempDataFile;
	}

	/**
	 * Places the design's file name directly under the cache directory.
	 */
	final File getLocalFile(Info a_info)
	{
		WebtopUtils.checkFilePath(a_info.getName());
		return new File(getCache(), a_info.getName());
	}

	/**
	 * Returns the open connection object, collecting the user info
	 * if it is not yet available
	 * @return com.calravio.erp.server.connection.Connection The open backend connection
	 * @throws ReportStatusException
	 *           If no open backend connection is available
	 */
	final Connection getConnection() throws ReportStatusException
	{
		// User info is collected lazily the first time an open connection lacks it; a missing or
		// closed connection raises STATUS_NOT_CONNECTED.
		if (m_connection != null && m_connection.isOpen())
		{
			ConnectionData connectionData = m_connection.getConnectionData();
			if (! connectionData.hasUserInfo())
			{
				ConnectionManager.collectUserInfo(m_connection);
			}
			return m_connection;
		}
		ReportStatusException ex = new ReportStatusException(ReportStatusException.STATUS_NOT_CONNECTED); 
		LOG.error(ex.getMessage());
		throw ex;
	}

	// Replaces a leading ${BSE} with the backend BSE directory
	final String getActualPath(String a_path)
	{
        // Example with BSE "/u/bse": "${BSE}/lib/a" keeps its slash and gives "/u/bse/lib/a", and
        // "${BSE}lib/a" gets one inserted. With BSE "/u/bse/", the path's leading slash is
        // dropped, so exactly one separator joins the two parts.
        if (StringUtil.notEmpty(a_path) && a_path.startsWith(BSE_VAR))
        {
            String sourceFileSeparator = getSourceFileSeparator();
            String bse = m_connection.getConnectionData().getBSE();
            String path = a_path.substring(BSE_VAR.length());
            if (!bse.endsWith(sourceFileSeparator) &&
                    !path.startsWith(sourceFileSeparator))
            {
                bse = bse + sourceFileSeparator;
            }
            else if (bse.endsWith(sourceFileSeparator) &&
                    path.startsWith(sourceFileSeparator))
            {
                path = path.substring(1);
            }
            return bse + path;
        }
        return a_path;
	}

	final String getDesignName()
	{
		return m_designName;
	}

	final File getCache()
	{
		return m_cacheFile;
	}

	final void setCache(File a_cacheFile)
	{
		m_cacheFile = a_cacheFile;
	}
    
    /**
     * Drops a two-character drive prefix, so "C:\x\y" becomes "\x\y"; strings shorter than two
     * characters come back unchanged.
     */
    final String removePhysicalPartFromPath(String a_path)
    {
    	String path = a_path;
        if (StringUtil.notEmpty(path) && path.length() > 1 &&
            path.charAt(1) == ':')
        {
        	path = path.substring(2);
        }
        return path;
    }

    /**
     * Builds <root>/reportdesigns/<backend>/, with the backend name made into a valid directory
     * name. When the connection is not open, the backend segment is left out and an error is
     * logged.
     */
    private File addSystemSpecificPathTo(File a_cacheRoot)
    {
        StringBuffer sb = new StringBuffer();        
        sb.append(CACHEROOT_SUFFIX);
        sb.append(File.separator);
        if (m_connection != null && m_connection.isOpen())
        {
            ConnectionData connectionData = m_connection.getConnectionData();
            sb.append(PipelineUtil.makeValidDirName(connectionData.getBackend()));
            sb.append(File.separator);
        }
        else
        {
            LOG.error("Could not read ConnectionData - connection lost");
        }
        return new File(a_cacheRoot, sb.toString());    	
    }
    
    /**
     * An unknown backend function maps to STATUS_NOT_SUPPORTED, and any other DLL failure to
     * STATUS_ERP_FUNCTION_EXECUTION_ERROR. The exception is returned for the caller to log and
     * throw.
     */
    final ReportStatusException wrapBaanDllException(BaanDLLCall dllCall,
                                                    BaanDLLCallException e)
    {
        int status;
        if (e.getBaanDLLCall().functionIsUnknown())
        {
            status = ReportStatusException.STATUS_NOT_SUPPORTED;
        }
        else
        {
            status = ReportStatusException.STATUS_ERP_FUNCTION_EXECUTION_ERROR;
        }
        ReportStatusException ex = new ReportStatusException(
            " DLL: \"" + dllCall.getDLL() + "\"" +
            " Function: \"" + dllCall.getFunction() + "\"" +
            " Errors: \n" + e.getBaanDLLCall().getErrorsAsString(),
            e,
            status);
        return ex;
    }
}
