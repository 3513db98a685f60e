/*
 * Keeps a local cached copy of a named report design in step with the backend. getReportDesignPath
 * runs initDesign, which takes the open connection and calls a backend DLL function with the
 * design name and package combination. That call stores the design's remote path and update time
 * in m_info. The file is then copied only when no cached copy exists or the cached copy is older.
 * After a copy, the local modification time is set to the backend time, so later checks skip the
 * download until the backend changes. m_info must be set by getDesignParameters before
 * getLocalFile or the date check reads it.
 */
package com.calravio.erp.server.qbr;

import com.calravio.erp.server.connection.BaanConnectionException;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.ConnectionMethod;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.util.WebtopUtils;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.util.Date;

public class ReportDesign extends AbstractReportDesign implements IReportDesign
{
	private static final String REPORT_DLL = "ottdllrpt.com";
	private static final String GET_DESIGN_STATUS = "ttdllrpt.com.get.report.data";
	private static final String DESIGN_IPARAM = "i.rpt.design";
	private static final String PACC_IPARAM = "i.pacc";
	private static final String UPDT_OPARAM = "o.updt";
	private static final String PATH_OPARAM = "o.path";
	private static final String PACKCOMB = "package.combination";
	private Info                m_info;

	public ReportDesign (String a_designName, Connection a_connection)
	{
		this(a_designName, a_connection, WebtopUtils.getFullHTMLDirectory());
	}

	private ReportDesign(String a_designName,
	                     Connection a_connection,
	                     String a_cacheRoot)
	{
		// An empty cache root gives a null parent, so the cache resolves under a relative
		// reportdesigns directory.
		super(a_designName, a_connection, StringUtil.notEmpty(a_cacheRoot) ? new File(a_cacheRoot) : null);
	}

	private void initDesign() throws ReportStatusException
	{
		Connection connection = getConnection();
		getDesignParameters(getDesignName(), connection);
		if (newReportDesignRequired())
		{
			getNewDesign();
		}
	}

	public String getReportDesignPath() throws ReportStatusException
	{
		initDesign();
		return getLocalFile(m_info).getPath();
	}

	private void getDesignParameters(String a_designName, Connection a_connection)
	                          throws ReportStatusException
	{
		Parameter designParam = new Parameter(DESIGN_IPARAM, "in");
		designParam.setType("string");
		designParam.setValue(a_designName);
		Parameter paccParam = new Parameter(PACC_IPARAM, "in");
		paccParam.setType("string");
		paccParam.setValue(a_connection.getConnectionData().getString(PACKCOMB));
		Parameter updateParam = new Parameter(UPDT_OPARAM, "out");
		updateParam.setType("i8");
		Parameter pathParam = new Parameter(PATH_OPARAM, "out");
		pathParam.setType("string");
		pathParam.setStringLength(255);
		
		BaanDLLCall dllCall =
			a_connection.createDLLCall(REPORT_DLL,
                                       GET_DESIGN_STATUS,
			                           "i8",
			                           new Parameter[] { paccParam, designParam,
			                                             updateParam, pathParam });
		
        try
        {
		    dllCall.execute();
        }
        catch (BaanDLLCallException e)
        {
            ReportStatusException ex = wrapBaanDllException(dllCall, e);
            LOG.error(ex.getMessage(), e);
            throw ex;
        }
        
        long status = dllCall.getReturnLongValue();
		// Any status other than STATUS_OK becomes an exception carrying that status code, narrowed
		// to int.
		if (status != ReportStatusException.STATUS_OK)
		{			
			ReportStatusException ex = new ReportStatusException((int)status);
            LOG.error(ex.getMessage());
            throw ex;			
		}
		
        String path = pathParam.getStringValue();
        // An empty path is kept as it is; otherwise a leading ${BSE} is expanded to the backend
        // directory.
        if (StringUtil.notEmpty(path))
        {
            path = getActualPath(path);
        }
        // The backend returns the update time in seconds
        m_info = new Info(a_designName, path, new Date(updateParam.getLongValue() * 1000L));
	}

	private boolean newReportDesignRequired()
	{
		File reportDesignFile = getLocalFile(m_info);
		if (reportDesignFile.exists())
		{
			Date cachedDate = new Date(reportDesignFile.lastModified());
			// The comparison is strict, so equal times mean the cache is current. Example: a copy
			// stamped with update time 1000 s (1,000,000 ms) is not fetched again until the
			// backend reports a later time.
			return cachedDate.before(m_info.getLastModified());
		}
		return true;
	}

	private void getNewDesign()
                       throws ReportStatusException
	{
		String source = m_info.getRemotePath();
		File destinationFile = getLocalFile(m_info);
		copyFile(source, destinationFile);
		// Stamping the backend time rather than the copy time is what lets newReportDesignRequired
		// detect later backend changes.
		destinationFile.setLastModified(m_info.getLastModified().getTime());
	}

	/**
	 * Opens a REXEC connection with fixed settings for the standalone run in main.
	 */
	static Connection openConnection() throws BaanConnectionException
    {
        Connection connection =
            ConnectionManager.createConnection(ConnectionMethod.REXEC);
        connection.setBackend("backend.example");
        connection.setBSE("/prod/toolsdev/Latest/bse");
        connection.setBaanIV(false);
        connection.setBshellName("bshell_latest");
        connection.setCommand("");
        connection.setPort(512);
        connection.setUser("reportuser");
        connection.setPassword("<password>");
        connection.connect();
        return connection;
    }

	public static void main(String[] a_argList)
                     throws BaanConnectionException,
                            ReportStatusException
  {
      Connection connection = openConnection();
		IReportDesign backendDesign = null;
		// If constructing the design throws, the connection is closed before the exception
		// propagates.
		try
		{
			backendDesign = new ReportDesign("tdpur475011000.rptdesign", connection, "C:\\Snapshots\\user_view\\bfe_ngui\\framework\\java_server\\webapp");
		}
		catch (RuntimeException e)
		{
			connection.close();
			throw e;
		}
		connection.close();
		System.out.println(backendDesign.getReportDesignPath());
		System.exit(0);
	}
}
