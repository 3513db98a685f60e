package com.calravio.dem.server;

import com.branerix.webui.server.util.StringUtils;
import com.calravio.erp.server.connection.BaanDLLCall;
import com.calravio.erp.server.connection.BaanDLLCallException;
import com.calravio.erp.server.connection.Connection;
import com.calravio.erp.server.connection.ConnectionData;
import com.calravio.erp.server.connection.ConnectionManager;
import com.calravio.erp.server.connection.Parameter;
import com.calravio.webtop.server.AbstractBackend;
import com.calravio.webtop.server.util.WebTopException;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Manages the DEM data. This class is stateless.
 * 
 * 
 * 
 */
public class Backend extends AbstractBackend
{
	/**
	 * Defines a LOG for log4j
	 */
	private static Logger LOG = Logger.getLogger(Backend.class);

	/**
	 * Creates a new instance of DEMBackend
	 */
	public Backend()
	{
		addService("NavigationServlet",
				"com.calravio.dem.servlet.NavigationServlet");
		addService("DataServlet", "com.calravio.dem.servlet.DEMDataServlet");
		addService("FormServlet", "com.calravio.webtop.servlet.FormServlet");
		addService("ProcessViewerServlet",
				"com.calravio.dem.servlet.ProcessViewerServlet");
		addService("HtmlServlet",
				"com.calravio.dem.servlet.help.HtmlServlet");
	}

	/**
	 * @see com.calravio.webtop.server.AbstractBackend#getIdentifier
	 */
	public String getIdentifier()
	{
		return "dem";
	}

	/**
	 * @see com.calravio.webtop.server.AbstractBackend#isDependent
	 */
	public boolean isDependent()
	{
		return true;
	}

	/**
	 * @see com.calravio.webtop.server.AbstractBackend#isDependentFromBackend
	 * @param a_backend
	 * @return
	 */
	public boolean isDependentFromBackend(final String a_backend)
	{
		if (a_backend.equalsIgnoreCase("erp"))
		{
			return true;
		}

		return false;
	}

	/**
	 * @see com.calravio.webtop.server.AbstractBackend#hasSignedFrontendJars
	 */
	public boolean hasSignedFrontEndJars()
	{
		return true;
	}

	/**
	 * @see com.calravio.webtop.server.AbstractBackend#mustBeHiddenInFrontEnd
	 * @param a_request
	 * @return
	 */
	public boolean mustBeHiddenInFrontEnd(HttpServletRequest a_request)
	{
		// do not show DEM backend on the page if ERP backend is not open
		// for example user did not have to supply username/password before
		addBackendCredentialsToHttpSession(a_request);
		HttpSession session = getHttpSession(a_request);
		String username = (String) WebTopServlet.getAttribute(session,
				"erp.username");
		String password = (String) WebTopServlet.getAttribute(session,
				"erp.password");

		com.calravio.erp.server.Backend erpBackend;
		erpBackend = (com.calravio.erp.server.Backend) WebtopProperties
				.getInstance().getBackend("erp");

		// return false if the user wants to show the process browser
		// return true if the user wants to hide the process browser
		if (erpBackend.userWantsProcessBrowser(username, password,
				a_request))
		{
			return false;
		}

		return true;
	}

	/**
	 * Retrieves the roles node from the BaanDEMEM dll via tgintwebtop
	 * 
	 * @param a_request
	 * @return
	 */
	public static String getRoles(HttpServletRequest a_request)
	{
		return performDEMCall(a_request, "getRoles");
	}

	/**
	 * Retrieves the properties node from the BaanDEMEM dll via tgintwebtop
	 * 
	 * @param a_request
	 * @return
	 */
	public static String getProperties(HttpServletRequest a_request)
	{
		return performDEMCall(a_request, "getProperties");
	}

	/**
	 * Evaluates whether or not to evaluate only static conditions. If the call
	 * fails, return <true>
	 * 
	 * @param a_request
	 * @return
	 */
	public static String evaluateStaticConditions(
			final HttpServletRequest a_request)
	{
		HttpSession session = a_request.getSession();
		Connection connection = ConnectionManager.getOpenConnection(session);

		BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop",
				"Is.eval.static.enabled", "i8", new Parameter[]
				{});
		try
		{
			dllCall.execute();
		}
		catch (BaanDLLCallException exa)
		{
			LOG.error("Could not retrieve wheter or not to evaluate static "
					+ "conditions, static conditions will not be evaluated. "
					+ "Please check if you have the latest version of tgintwebtop",
					exa);
			return "true";
		}

		return (dllCall.getReturnLongValue() == 1) ? "true" : "false";
	}

	/**
	 * Common code to get XML nodes from the BaanDEMEM dll via tgintwebtop.
	 * 
	 * @param a_request
	 * @param a_function
	 * @return
	 */
	private static String performDEMCall(HttpServletRequest a_request,
			String a_function) throws WebTopException
	{
		Connection connection = ConnectionManager.getOpenConnection(a_request
				.getSession());
		ConnectionData connectionData = connection.getConnectionData();
		String dataset = connectionData.getString("dem.dataset");
		if (dataset == null)
		{
			dataset = "<dataset/>";
		}

		Parameter datasetParam = new Parameter("dataset", "inout");
		datasetParam.setXMLValue(dataset);

		String id = a_request.getParameter("nodeID");
		Parameter nodeIDParam = new Parameter("nodeID", "in");
		nodeIDParam.setXMLValue(id);

		Parameter outNodeParam = new Parameter("output.node.id", "out");
		outNodeParam.setType("node");

		Parameter errParam = new Parameter("error.mess", "inout");
		errParam.setValue("");
		errParam.setStringLength(132);

		BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop",
				a_function, "i8", new Parameter[]
				{ datasetParam, nodeIDParam, outNodeParam, errParam });

		try
		{
			dllCall.execute();
		}
		catch (BaanDLLCallException exa)
		{
			throw WebTopException.createWebtopFatalException(null,
					"DEMDataServlet could not perform " + a_function, null,
					false);
		}

		// check return code
		if (dllCall.getReturnLongValue() < 0)
		{
			String errorMsg = errParam.getStringValue();
			throw WebTopException.createGeneralException(errorMsg, "Call to "
					+ "otgintwebtop." + a_function + " returned error.", null,
					false);
		}

		String result = outNodeParam.getXMLValueAsString();

		return result;
	}

	/**
	 * @see com.calravio.webtop.server.AbstractBackend#getDefaultProperties
	 * @return
	 */
	public DefaultProperty[] getDefaultProperties()
	{

		return new DefaultProperty[]
		{ new DefaultProperty("BaanDEM", "days.show.process.changed", "7"), };
	}

	/**
	 * Check if it is allowed to change a company
	 */
	public static String allowedToChangeCompany(
			final HttpServletRequest a_request)
	{
		HttpSession session = a_request.getSession();
		Connection connection = ConnectionManager.getOpenConnection(session);

		String user = (String) WebTopServlet.getAttribute(session,
				"erp.username");
		// Set user
		Parameter userParam = new Parameter("user", "in");
		userParam.setValue(user);

		// Get cmcomp by getting cm.company attribute passed in by the request
		int cm_company = Integer.parseInt(a_request
				.getParameter("cm.company"));

		// Set company
		Parameter cmCompanyParam = new Parameter("cmcomp", "in");
		cmCompanyParam.setValue(cm_company);

		BaanDLLCall dllCall = connection.createDLLCall("otgintwebtop",
				"user.allowed.to.change.company", "i8", new Parameter[]
				{ userParam, cmCompanyParam });
		try
		{
			dllCall.execute();
		}
		catch (BaanDLLCallException exa)
		{
			String message = "Could not retrieve if it is allowed to change company for "
					+ "user ["
					+ user
					+ "] and central modeling company ["
					+ cm_company
					+ "]. Please check if you have the latest version of tgintwebtop";

			LOG.error(StringUtils.logSanitize(message), exa);
			return "true";
		}

		return (dllCall.getReturnLongValue() == 1) ? "true" : "false";
	}

}
